package owg.waark;

import java.util.List;

import owg.util.opengl.EGL;
import owg.waark.geom.WBorders;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseWheelEvent;

/**
 * WContainer widget system<br />
 *
 * This is a particular type of WComponent, composed of childs. It can be
 * seen as a layouting manager.
 *
 */
public interface WContainer extends WComponent {
  
  public void setLayout(WLayout layout);
  
  public WLayout getLayout();
  
  public WComponent[] getChildren();
  
  /**
   * Check wether the widget is empty, or if childs are present. Even a single
   * child added (no matter if it has dimension or is visible) makes this method
   * return false;
   * @return true if no child is present in this container, false if least one returns
   */
  boolean isEmpty();
  
  /**
   * Add an 'unique' WComponent to this container. This method will add a unique instance of
   * the given WComponent, impossible to add it with WComponent is currently set to another owner.
   * @param p
   */
  public void add(WComponent p);
  
  /**
   * Remove all childs from this container
   */
  public void removeAll();
  
  /**
   * Call when successfully added a child to this container
   * @param p The component which has been successfully added
   */
  public default void childAdded(WComponent p) {
  }
  
  /**
   * Remove the 'unique' WComponent as supplied in {@link #add(WComponent)}.
   * @param index
   * @return
   */
  public WComponent remove(int index);
  
  public boolean remove(WComponent p);
  
  /**
   * Call when successfully removed a child to this container
   * @param p The component which has been successfully removed
   */
  public default void childRemoved(WComponent p) {
  }
  
  @Override
  public boolean contains(WComponent component);
  
  @Override
  public WComponent getComponentAt(WCoordinate p);
  
  public WComponent getChildAt(WCoordinate p);
  
  /**
   * Process a mouse wheel event for this container and his childs.
   *
   * @param evt
   */
  public default void processMouseWheelEvent(WMouseWheelEvent evt) {
    // evt.x and evt.y are in this container's coordinates.
    WCoordinate pt = new WCoordinate(evt.x, evt.y);
    WComponent comp = this.getChildAt(pt);
    if(comp==null) {
      mouseWheel(evt);
    } else {
      // The event itself is shifted into the child's coordinates, so callers see the changed x and
      // y afterwards.
      WCoordinate loc = comp.getLocation();
      
      evt.x -= loc.x;
      evt.y -= loc.y;
      // Nested containers keep dispatching down until a leaf or empty spot handles the event.
      if(comp instanceof WContainer) {
        ((WContainer) comp).processMouseWheelEvent(evt);
      } else {
        comp.mouseWheel(evt);
      }
    }
  }
  
  public default WRectangle getContentBounds() {
    WBorders borders = this.getContentBorders();
    WRectangle size = getBounds();
    // Local to this container. For example, a 100x50 container with borders l=5, r=5, t=2, b=2
    // gives (5,2,90,46).
    return new WRectangle(borders.l, borders.t, size.w-(borders.l+borders.r), size.h-(borders.t+borders.b));
  }
  
  /**
   * Get bounds size corresponding to contained element frame. This container declares a content with
   * margin containing a sub-part of its dimension.<br/>
   * Related to getBounds() method.
   *
   * @return WBorders for contained element.
   */
  public default WBorders getContentBorders() {
    return new WBorders();
  }
  
  /**
   * Get component's prefered (optimal) size. Compute the dimension from layout, by default.
   * @return
   */
  @Override
  public default WCoordinate getPreferredSize() {
    WLayout layout = getLayout();
    if(layout!=null) {
      WBorders border = getContentBorders();
      WCoordinate optimal = layout.getPreferredSize();
      // Borders are added around the layout's preference. With no layout the result is (0,0).
      return new WCoordinate(border.l+optimal.x+border.r, border.t+optimal.y+border.b);
    } else {
      return new WCoordinate(0, 0);
    }
  }
  
  /**
   * Render the container and its childs. This method will move the current focus
   * to handle offset in way to render at (0;0) coordinate.
   *
   * <p>This method will call #render method for each child component, with absolute positions
   * set to false
   *
   * @param egl
   */
  @Override
  public void render(EGL<?> egl);
  
  /**
   * Layout subcomponents. This method should be called before doing any render for this component
   */
  public default void layout() {
    WLayout layout = getLayout();
    // The layout runs only when dirty, and the flag is cleared afterwards so later calls skip the
    // work.
    if(layout!=null && layout.isDirty()) {
      layout.layout();
      layout.setDirty(false);
    }
  }
  
  public List<WComponent> getChildrenList();
  
}
