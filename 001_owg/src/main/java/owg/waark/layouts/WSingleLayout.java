/*
 * Holds at most one child and gives it the container's whole content bounds. A second add throws
 * WorkspaceException, and a removal frees the slot again.
 */
package owg.waark.layouts;

import owg.waark.WComponent;
import owg.waark.WContainer;
import owg.waark.WLayout;
import owg.waark.WorkspaceException;
import owg.waark.geom.WCoordinate;

public class WSingleLayout extends WLayout {
    boolean isEmpty = true;
    public WSingleLayout(WContainer c){
        super(c);
    }

    public void containerResized() { setDirty(true); }

    public void componentAdded(WComponent child){
        if (!isEmpty) throw new WorkspaceException("Cannot add "+child+" because "+getClass().getSimpleName()+" can only have one component!");
        isEmpty=false;
        setDirty(true);
    }
    public void componentRemoved(WComponent child){
        isEmpty=true;
        setDirty(true);
    }
    public void layout(){
        for(WComponent c : container.getChildren()){
            c.setBounds(container.getContentBounds());
        }
        setDirty(true);
    }
    /**
     * With no child, the preferred size is a new empty WCoordinate; otherwise it is the child's
     * own preferred size.
     */
    public WCoordinate getPreferredSize(){
        if (container.isEmpty()) return new WCoordinate();
        return container.getChildrenList().get(0).getPreferredSize();
    }

}
