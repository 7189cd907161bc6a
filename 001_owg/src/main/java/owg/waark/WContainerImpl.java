/*
 * Base container that keeps an ordered child list, its bounds, an optional skin falling back to
 * the workspace skin, an optional layout and an optional preferred size. Adding or removing a
 * child updates the child's parent link, calls the hooks, repaints when inside a visible frame and
 * tells the layout. Rendering runs the layout, draws this container translated by its bounds, then
 * draws each child clipped to a scissor rectangle converted into window coordinates.
 */
package owg.waark;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.EGL;
import owg.waark.dataevent.WChangeListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

public abstract class WContainerImpl implements WContainer {
  
  protected WRectangle bounds;
  
  protected WContainer parent;
  protected ArrayList<WComponent> children;
  protected WFrameManager workspace;
  
  protected WSkin skin;
  protected WLayout layout;
  
  protected WCoordinate preferredSize;
  
  private WChangeListener<WSkin> skinListener;
  
  public WContainerImpl(WFrameManager w) {
    this.workspace = w;
    
    // The lambda is kept in a field as well as passed to addWeak, so this container holds its own
    // reference to it.
    this.skinListener = (e) -> {
      skinChanged();
    };
    w.skinListeners.addWeak(null, skinListener);
    this.skin = null;
    
    bounds = new WRectangle();
    children = new ArrayList<>();
    // Null means getPreferredSize computes the size from the layout and content borders.
    preferredSize = null;
  }
  
  @Override
  public WFrameManager getWorkspace() {
    return workspace;
  }
  
  @Override
  public WSkin getSkin() {
    // The workspace skin is read on each call, so an unskinned container follows later workspace
    // skin changes.
    if(this.skin==null) {
      return this.workspace.getSkin();
    } else {
      return this.skin;
    }
  }
  
  @Override
  public boolean isSkinned() {
    if(this.skin!=null)
      return true;
    else
      return false;
  }
  
  @Override
  public void setSkin(WSkin s) {
    if(this.skin!=s) {
      this.skin = s;
      this.skinChanged();
    }
  }
  
  @Override
  public final void skinChanged() {
    skinChangedImpl();
    repaint();
  }
  
  protected void skinChangedImpl() {
    
  };
  
  @Override
  public WContainer getParent() {
    return parent;
  }
  
  @Override
  public final void setParent(WContainer p) {
    /*
    Tree part: if we are previously inside the tree, remove from it
      and if our new parent is inside the frame tree, add us to it.
    */
    WFrame oldFrame = this.getFrame();
    // The old frame must be read before the parent is replaced, because getFrame walks up through
    // the parent; treeRemove and treeAdd run only when the frame is visible, and parentChanged
    // runs last.
    if(oldFrame!=null && oldFrame.isVisible())
      treeRemove();
    this.parent = p;
    WFrame newFrame = this.getFrame();
    if(newFrame!=null && newFrame.isVisible())
      treeAdd();
    this.parentChanged();
  }
  
  protected void parentChanged() {
    
  }
  
  @Override
  public boolean canFocus() {
    return false;
  }
  
  @Override
  public void focusLost() {
    
  }
  
  @Override
  public void focusGained() {
    
  }
  
  @Override
  public void setPreferredSize(WCoordinate d) {
    // Acts only on a real change: null to non-null, non-null to null, or a different x or y. With
    // (100,50) stored, passing (100,50) does nothing, and passing null restores the computed size.
    // The reference d is stored, so later changes to d show here.
    if(preferredSize==null? d!=null: (d==null || preferredSize.x!=d.x || preferredSize.y!=d.y)) {
      preferredSize = d;
      if(layout!=null) {
        this.layout.setDirty(true);
      }
      this.repaint();
    }
  }
  
  @Override
  public WCoordinate getPreferredSize() {
    if(preferredSize==null) {
      return WContainer.super.getPreferredSize();
    } else {
      return preferredSize;
    }
  }
  
  @Override
  public void setBounds(WRectangle b) {
    // getBounds returns a clone, so oldBounds stays a snapshot after bounds is overwritten.
    WRectangle oldBounds = this.getBounds();
    bounds.setBounds(b);
    
    // A size change tells the layout and repaints; a move alone only repaints; identical bounds do
    // nothing.
    if(!oldBounds.getSize().equals(b.getSize())) {
      if(this.getLayout()!=null) {
        this.getLayout().containerResized();
      }
      this.repaint();
    } else if(!oldBounds.getLocation().equals(b.getLocation())) {
      this.repaint();
    }
  }
  
  @Override
  public WRectangle getBounds() {
    return this.bounds.clone();
  }
  
  @Override
  public void setLayout(WLayout layout) {
    this.layout = layout;
  }
  
  @Override
  public WLayout getLayout() {
    return this.layout;
  }
  
  @Override
  public final void treeRemove() {
    // The container's own hook runs before its children, and each child recurses into its own
    // subtree.
    treeRemoveImpl();
    for(WComponent c : children) {
      c.treeRemove();
    }
  }
  
  protected void treeRemoveImpl() {
    
  }
  
  @Override
  public final void treeAdd() {
    treeAddImpl();
    for(WComponent c : children) {
      c.treeAdd();
    }
  }
  
  protected void treeAddImpl() {
    
  }
  
  @Override
  public void add(WComponent p) {
    // Order: the list entry, then the parent link (which can call the child's treeAdd), then the
    // childAdded hook, the repaint and the layout notice.
    children.add(p);
    p.setParent(this);
    childAdded(p);
    WFrame f = getFrame();
    if(f!=null && f.isVisible()) {
      repaint();
    }
    if(getLayout()!=null) {
      getLayout().componentAdded(p);
    }
  }
  
  @Override
  public void removeAll() {
    // Reverse order
    for(int i=children.size()-1; i>=0; i--) {
      // Going from the end keeps the remaining indices valid; with 3 children it removes indices
      // 2, 1, 0.
      remove(i);
    }
  }
  
  @Override
  public WComponent remove(int index) {
    WComponent p = children.remove(index);
    // Throws WorkspaceException when the removed entry's parent is not this container.
    if(p.getParent()!=this) {
      throw new WorkspaceException("Cannot remove "+p+" from "+this+" because it has already been added to another container: "+p.getParent()+"!");
    }
    p.setParent(null);
    childRemoved(p);
    WFrame f = getFrame();
    if(f!=null && f.isVisible()) {
      repaint();
    }
    if(getLayout()!=null) {
      getLayout().componentRemoved(p);
    }
    return p;
  }
  
  @Override
  public boolean remove(WComponent p) {
    // Returns false without side effects when p is not a direct child.
    int i = children.indexOf(p);
    if(i==-1)
      return false;
    remove(i);
    return true;
  }
  
  @Override
  public WComponent[] getChildren() {
    // Returns a snapshot array; getChildrenList instead gives a read-only view of the live list.
    return children.toArray(new WComponent[children.size()]);
  }
  
  @Override
  public List<WComponent> getChildrenList() {
    return Collections.unmodifiableList(children);
  }
  
  @Override
  public boolean isEmpty() {
    return children.isEmpty();
  }
  
  @Override
  public boolean contains(WComponent obj) {
    // Searches the whole subtree: null is false, this is true, otherwise any child whose contains
    // matches, which for a leaf is only itself.
    if(obj==null) {
      return false;
    }
    if(obj==this)
      return true;
    ArrayList<WComponent> childList = children;
    if(childList==null || childList.size()==0) {
      return false;
    }
    for(WComponent c : childList) {
      if(c.contains(obj))
        return true;
    }
    return false;
  }
  
  /**
   * Get the first child found within containers new coordinates
   *
   * @param p
   * @return Child found inside, this if none at all
   */
  @Override
  public WComponent getComponentAt(WCoordinate p) {
    WComponent c = this.getChildAt(p);
    if(c!=null) {
      WCoordinate loc = c.getLocation();
      // The point moves into the child's coordinates before recursing: p (30,40) with the child at
      // (10,5) becomes (20,35), down to the deepest component.
      return c.getComponentAt(new WCoordinate(p.x-loc.x, p.y-loc.y));
    } else {
      return this;
    }
  }
  
  /**
   * Get first child contained at given point. Any inner children are not taken in account.
   * @param p
   * @return
   */
  @Override
  public WComponent getChildAt(WCoordinate p) {
    WRectangle bds;
    // Laying out first makes the child bounds current before they are tested.
    layout(); // Always ensure layout before
    ArrayList<WComponent> childList = children;
    if(childList==null) {
      return null;
    }
    // The first child in list order that contains the point wins when children overlap.
    for(WComponent c : childList) {
      bds = c.getBounds();
      if(bds.contains(p)) {
        return c;
      }
    }
    return null;
  }
  
  @Override
  public void render(EGL<?> egl) {
    this.layout();
    
    MatrixStack m = egl.modelviewMatrix();
    
    m.push();
    WRectangle r = this.bounds;
    m.translatef(r.x, r.y, 0);
    
    // The inner push and pop keep any matrix change made by renderComponent from reaching the
    // children.
    m.push();
    this.renderComponent(egl);
    m.pop();
    
    WLayout layout = getLayout();
    WRectangle absolute = getBoundsInCanvas();
    
    // Simplest aproach: iterate over child list
    for(WComponent c : children) {
      // Attributes are saved before each child so popAttribs restores the scissor afterwards.
      egl.pushAttribs(-1L);
      
      // Get child element y viewport, translate it to our perspective
      WRectangle scissor = layout==null? null: layout.getScissor(c);
      if(scissor==null) {
        scissor = c.getBounds();
      }
      scissor.x+=absolute.x;
      // Flips y into window space, whose origin is at the bottom: with workspace height 600,
      // container canvas y 100 and child y 20, h 50, the result is 600-100-20-50 = 430.
      scissor.y = this.getWorkspace().getHeight()-absolute.y-scissor.y-scissor.h;
      
      Rectangle currentScissor = egl.getScissor();
      // Intersecting with the current scissor keeps a child inside every clip set by its
      // ancestors.
      scissor.intersect(new WRectangle(currentScissor.x, currentScissor.y, currentScissor.width, currentScissor.height));
      egl.setScissor(scissor.x, scissor.y, scissor.w, scissor.h);
      
      // Render it
      c.render(egl);
      
      egl.popAttribs();
    }
    
    m.pop();
  }
}
