/*
 * Lays out a scrolled view. WScrollbar children sit along the right and bottom edges, and every
 * other child is placed at the content size, offset by the scrollbar values. Each added scrollbar
 * gets this layout as a value listener, so scrolling marks it dirty and the next pass recomputes
 * the offset. Corner space, the scrollbars' preferred thickness, is subtracted from the content
 * bounds to size the viewport.
 */
package owg.waark.layouts;

import owg.waark.WComponent;
import owg.waark.WContainer;
import owg.waark.WLayout;
import owg.waark.dataevent.WChangeEvent;
import owg.waark.dataevent.WChangeListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.widgets.WScrollbar;

public class WScrollableLayout extends WLayout implements WChangeListener<Float>{

    /**
     * When true, the content is at least as large as the viewport on each axis.
     */
    private boolean stretch;
    public WScrollableLayout(WContainer container, boolean stretch) {
        super(container);
        this.stretch = stretch;
    }

    public void containerResized() {
        setDirty(true);
    }

    public void componentAdded(WComponent child) {
        if(child instanceof WScrollbar){
            ((WScrollbar)child).valueChangeListeners.add(this);
        }
        setDirty(true);
    }
    public void componentRemoved(WComponent child) {
        if(child instanceof WScrollbar){
            ((WScrollbar)child).valueChangeListeners.remove(null, this);
        }
        setDirty(true);
    }

    public void layout(){
        WCoordinate cornerSpace = getCornerSpace();
        WRectangle bounds = container.getContentBounds();
        WCoordinate contentSize = getContentSize(new WCoordinate(bounds.w-cornerSpace.x, bounds.h-cornerSpace.y));

        WCoordinate viewportOffset = getViewportOffset(bounds, contentSize, cornerSpace);
        // Holds the thickness of the scrollbar placed earlier in child order, so only the later
        // one is shortened to leave the corner free.
        int reserved = 0;
        for(WComponent c: container.getChildren()){
            if (c instanceof WScrollbar){
                WCoordinate pref = c.getPreferredSize();
                WScrollbar scrollbar = (WScrollbar)c;
                if(scrollbar.isVertical() ){
                    scrollbar.setBounds(new WRectangle(bounds.x+bounds.w-pref.x,bounds.y,pref.x,bounds.h-reserved));
                    scrollbar.setTotalSize(contentSize.y);
                    scrollbar.setViewportSize(bounds.h-cornerSpace.y);
                    reserved = pref.x;
                }else{
                    scrollbar.setBounds(new WRectangle(bounds.x,bounds.y+bounds.h-pref.y,bounds.w-reserved,pref.y));
                    scrollbar.setTotalSize(contentSize.x);
                    scrollbar.setViewportSize(bounds.w-cornerSpace.x);
                    reserved = pref.y;
                }
            } else {
                // Every non-scrollbar child gets the same rectangle, sized from the first such
                // child.
                c.setBounds(new WRectangle(viewportOffset,  contentSize));
            }
        }
    }

    /**
     * Clips non-scrollbar children to the content bounds minus corner space. Scrollbars get null.
     */
    public WRectangle getScissor(WComponent c){
        if (c instanceof WScrollbar) return null;
        WRectangle bounds = container.getContentBounds();
        WCoordinate cornerSpace = getCornerSpace();
        bounds.w-=cornerSpace.x;
        bounds.h-=cornerSpace.y;
        return bounds;
    }

    /**
     * Centres content smaller than the viewport. Otherwise it shifts the content by the scroll
     * value times the overflow: for example, viewport 100, content 300 and value 0.5 give an
     * offset of -100.
     */
    private WCoordinate getViewportOffset(WRectangle contentBounds, WCoordinate contentSize, WCoordinate cornerSpace) {
        WCoordinate offset = new WCoordinate(contentBounds.x,contentBounds.y);
        int vWidth = contentBounds.w-cornerSpace.x;
        int vHeight= contentBounds.h-cornerSpace.y;
        float hValue=0, vValue=0;
        for(WComponent c: container.getChildren()){
            if (c instanceof WScrollbar){
                WScrollbar scrollbar = (WScrollbar)c;
                if(scrollbar.isVertical() ){
                    vValue = scrollbar.getValue();
                }else{
                    hValue = scrollbar.getValue();
                }
            }
        }
        if(contentSize.x <= vWidth) { offset.x += (vWidth - contentSize.x)/2;}
        else {  offset.x += Math.round( (vWidth - contentSize.x) * hValue);}
        if(contentSize.y <= vHeight){ offset.y += (vHeight - contentSize.y)/2;}
        else {  offset.y += Math.round((vHeight - contentSize.y) * vValue);}
        return offset;
    }

    /**
     * A vertical scrollbar sets the reserved width and a horizontal one the reserved height. With
     * several of one kind, the last in child order wins.
     */
    private WCoordinate getCornerSpace() {
        WCoordinate cornerSpace = new WCoordinate();
        for(WComponent c: container.getChildren()){
            if (c instanceof WScrollbar){
                WCoordinate pref = c.getPreferredSize();
                WScrollbar scrollbar = (WScrollbar)c;
                if(scrollbar.isVertical() ){
                    cornerSpace.x = pref.x;
                }else{
                    cornerSpace.y = pref.y;
                }
            }
        }
        return cornerSpace;
    }

    /**
     * Returns the first non-scrollbar child's preferred size, widened to maxSize when stretch is
     * set. With no such child it returns a new empty coordinate.
     */
    private WCoordinate getContentSize(WCoordinate maxSize) {
        for(WComponent c: container.getChildren()){
            if (!(c instanceof WScrollbar)){
                WCoordinate pref = c.getPreferredSize();
                if (stretch) return new WCoordinate(Math.max(pref.x,maxSize.x),Math.max(pref.y,maxSize.y));
                else return pref;
            }
        }
        return new WCoordinate();
    }

    /**
     * Reports only twice the scrollbar thickness, regardless of the content's size.
     */
    public WCoordinate getPreferredSize(){
        WCoordinate cornerSpace = getCornerSpace();
        return new WCoordinate(cornerSpace.x*2, cornerSpace.y*2);
    }

    public void propertyChanged(WChangeEvent<? extends Float> evt) {
        setDirty(true);
    }
}
