package owg.waark;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.EGL;
import owg.waark.cursors.WCursor;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WKeyEvent;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.inputevent.WMouseWheelEvent;

/**
 * A widget api
 *
 * A widget is composed mainly of 2 kinds of components:<br />
 *  - layouting components: WContainer<br />
 *  - components which will user will interact: W*Controller (Label, Button, Chooser...)<br />
 *
 * WComponent is serving to define the root actions with layouting or controllers.<br />
 * Although, a W*Model would not have any relation with WComponent
 *
 *
 * Graphic components have a different meaning then Model's, it is the structure which
 * generates the renderings instructions. It will change only if user change something which impact
 * on graphicals rendering (graphics parameters, model components...)
 *
 */
public interface WComponent {
  
  /**
   * isFocused, focus, repaint and isActive all call into this, so it must not be null.
   */
  public WFrameManager getWorkspace();
  
  /**
   * Set of skin parameters for a peculiar WComponent<br/>
   * It can be the same as provided by owner, or different for this one.
   * @return Skin parameters for this component
   */
  public WSkin getSkin();
  
  /**
   * Query wether a skin is solely affected to the WComponent or not.
   */
  public boolean isSkinned();
  
  public void setSkin(WSkin s);
  
  /**
   * Called when this WComponent's skin has changed. This method should retrieve any cached
   * skin-dependent parameters (icon, cursor, colors, fonts, etc)
   */
  public void skinChanged();
  
  
  public WRectangle getBounds();
  public void setBounds(WRectangle r);
  
  /**
   * Check if WComponent is Container's child or the Container itself. It is useful for Container
   * which can render arbitrary WComponent
   * @param obj
   * @return
   */
  public default boolean contains(WComponent obj) {
    // Plain components only contain themselves. Containers override this to search their children.
    if(obj==this)
      return true;
    else
      return false;
  }
  
  /**
   * Get the contained component at given relative absolute (absolute in the eyes of this component)
   * 
   * If this is not a container, it will be this componet, so the point is not taken in account.
   * If this is a container, it will just return the inner child contained in, or itself if coordinate not contained.
   * @param p Relative absolute location
   * @return Sub-component which has been checked as contained, this if no inner component contained
   */
  public default WComponent getComponentAt(WCoordinate p) {
    return this;
  }
  
  /**
   * Get root absolute bounds for this component inside canvas.<br />
   * Component always reside on other component, with their own relative positions.
   * This method compute the abolute location, equivalent to component bounds
   * if there is no parent container for this component.
   * @return Root absolute bounds
   */
  public default WRectangle getBoundsInCanvas() {
    // A root component's bounds are already canvas coordinates.
    if(this.getParent()==null) {
      return getBounds();
    }
    // Parent offsets add up recursively. For example, a parent at (10,20) and a child at (5,5)
    // give (15,25). Content borders are not added.
    WRectangle parentBounds = getParent().getBoundsInCanvas();
    WRectangle relativeBounds = getBounds();
    // This changes relativeBounds, so getBounds must hand out a copy, as WComponentImpl does.
    relativeBounds.translate(parentBounds.x, parentBounds.y);
    return relativeBounds;
  }
  
  /**
   * Get the frame this component is set in
   * @return The WFrame the component is (are its ancestor), null if none
   */
  public default WFrame getFrame() {
    // A WFrame returns itself even if it has a parent.
    if(this instanceof WFrame)
      return (WFrame) this;
    if(getParent()==null)
      return null;
    return getParent().getFrame();
  }
  
  /**
   * Get the WContainer parent of this widget
   * @return The widget parent, or null if widget root
   */
  public WContainer getParent();
  
  /**
   * Set this new parent as the parent for this widget. Set to null if no parent is set
   * @param p
   */
  public void setParent(WContainer p);
  
  /**
   * Is being added in a tree which contains a Frame.
   */
  public void treeAdd();
  
  /**
   * Is being removed from a tree containing a frame.
   */
  public void treeRemove();
  
  /**
   * Query whether this component can get focus or not
   *
   * @return True if focusable, else false
   */
  public boolean canFocus();
  
  public default boolean isFocused() {
    // Compared by identity, not equals.
    if(getWorkspace().getFocusedComponent()==this) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Focus this component. It is useful in tabbed menu.
   */
  public default void focus() {
    getWorkspace().focusComponent(this);
  }
  
  /**
   * Request a repaint. Should be called whenever this component needs to be redrawn.
   * @see #render(EGL)
   */
  public default void repaint() {
    getWorkspace().requestRepaint(this);
  }
  
  /**
   * Called when this component gains focus
   */
  public void focusGained();
  
  /**
   * Called when this component loses focus
   */
  public void focusLost();
  
  /**
   * Queries whether the target of the next keyboard event will be this component
   * or a descendant from this component.
   *
   * <p>Like focused, the target is active, but will only get focus after the current focus is lost
   * @return
   */
  public default boolean isActive() {
    // True when the focused component is this one or, for containers, any descendant.
    return contains(getWorkspace().getFocusedComponent());
  }
  
  /**
   * Called when a mouse event occurred and this component can handle it
   * @param e
   */
  public default void mouse(WMouseEvent e) {
    
  }
  
  /**
   * Called on keyboard event, when this component is focused
   * @param e
   */
  public default void keyboard(WKeyEvent e) {
  }
  
  /**
   * Called on mouse wheel scrolled
   * @param e
   */
  public default void mouseWheel(WMouseWheelEvent e) {
    
  }
  
  /**
   * Get component x location, relative to their parent component.
   * This function is equivalent to calling {@code getBounds().x}
   * @return The component x location, relative to their parent
   */
  public default int getX() {
    return getBounds().x;
  }
  
  public default int getY() {
    return getBounds().y;
  }
  
  public default WCoordinate getLocation() {
    return getBounds().getLocation();
  }
  
  public default void setLocation(WCoordinate p) {
    // getBounds returns a copy, so the changed rectangle has to be written back through setBounds.
    WRectangle bds = getBounds();
    bds.setLocation(p);
    setBounds(bds);
  }
  
  public default int getWidth() {
    return getBounds().w;
  }
  
  public default int getHeight() {
    return getBounds().h;
  }
  
  /**
   * Get component size. It is equivalent to calling {@code getBounds().getSize()}.
   * @return The component size, send a new object
   */
  public default WCoordinate getSize() {
    return getBounds().getSize();
  }
  
  public default void setSize(WCoordinate d) {
    // Same copy-and-write-back pattern as setLocation.
    WRectangle bds = getBounds();
    bds.setSize(d);
    setBounds(bds);
  }
  
  /**
   * Get the mouse cursor associated with this component. Please note that it should only be considered an indicator, this
   * is not a guaranty that the mouse cursor will effectively refresh his texture.
   * @return
   */
  public default WCursor getCursor() {
    return WCursor.DEFAULT_CURSOR;
  }
  
  /**
   * The preferred sized for this component gets reset to the value. It is meant to be evaluated
   * only once. If another value has been set with {@link #setPreferredSize(WCoordinate)} it
   * will get override.<br/>
   * If your component's preferred size is based on something dynamic, you must override
   * {@link #getPreferredSize()}.
   */
  public void setPreferredSize(WCoordinate preferredSize);
  
  /**
   * Doctor method to allow parent's layout modified with the render size.
   *
   */
  public default void markParentLayoutAsDirty() {
    // Only marks the layout as dirty. The layout runs on the parent's next layout call, not here.
    WContainer p = this.getParent();
    if(p!=null) {
      WLayout l = p.getLayout();
      if(l!=null) {
        l.setDirty(true);
      }
    }
  }
  
  /**
   * Get component's prefered (optimal) size. It may be computed (containers mostly) or setup
   * with {@link #setPreferredSize(WCoordinate)}.
   *
   * This method should be override if this WComponent may change in any way during its life cycle.
   * @return
   */
  public WCoordinate getPreferredSize();
  
  /**
   * Render the component internally. This method will move the current focus
   * to handle offset in way to render at (0;0) coordinate.
   *
   * #renderComponent(EGL) can be overriden in place of this
   * method, for a greater control of renderings.
   * @param egl
   */
  public default void render(EGL<?> egl) {
    // Push and pop keep this translation from leaking into the sibling components that render
    // after this one.
    MatrixStack m = egl.modelviewMatrix();
    m.push();
    WRectangle r = this.getBounds();
    m.translatef(r.x, r.y, 0);
    // renderComponent draws with this component's top-left at (0,0).
    this.renderComponent(egl);
    m.pop();
  }
  
  /**
   * Render the component, without taking account the content
   * @param egl
   */
  public void renderComponent(EGL<?> egl);
  
  /**
   * @return true if this component doesn't receive mouse events
   */
  public default boolean isMouseTransparent() {
    return false;
  }
  
}
