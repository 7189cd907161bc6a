package owg.waark;

import owg.waark.dataevent.WChangeListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

/**
 * Graphic WComponent implementation. This class supports everything needed to create a new
 * component, considering it is renderable and interact with mouse or keyboard.<br />
 *
 * This implementation handle also coordinate conversion between components and frame/workspace.
 */
public abstract class WComponentImpl implements WComponent {
  
  /**
   * getBounds hands out clones of this and setBounds copies into it, so it is never shared.
   */
  protected WRectangle bounds;
  
  protected WContainer parent;
  protected WFrameManager workspace;
  protected WSkin skin;
  
  protected WCoordinate preferredSize;
  protected boolean computedSize;
  
  private WChangeListener<WSkin> skinListener;
  
  public WComponentImpl(WFrameManager w) {
    this.workspace = w;
    // The field keeps the listener reachable for as long as this component exists, which a weak
    // registration relies on.
    this.skinListener = (e) -> {
      skinChanged();
    };
    this.workspace.skinListeners.addWeak(null, skinListener);
    this.skin = null; // Unskinned by default
    
    this.bounds = new WRectangle();
    this.preferredSize = new WCoordinate();
    this.computedSize = true;
  }
  
  @Override
  public WRectangle getBounds() {
    return this.bounds.clone();
  }
  
  @Override
  public void setBounds(WRectangle b) {
    this.bounds.setBounds(b);
  }
  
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
    if(oldFrame!=null && oldFrame.isVisible())
      treeRemove();
    this.parent = p;
    WFrame newFrame = this.getFrame();
    if(newFrame!=null && newFrame.isVisible())
      treeAdd();
  }
  
  @Override
  public WFrameManager getWorkspace() {
    return workspace;
  }
  
  @Override
  public WSkin getSkin() {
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
  public final void setSkin(WSkin s) {
    // Compared by identity. Setting the same skin again fires no skinChanged.
    if(s!=this.skin) {
      this.skin = s;
      this.skinChanged();
    }
  }
  
  @Override
  public final void skinChanged() {
    // Subclass hook first, then repaint, so the redraw uses the refreshed skin values.
    skinChangedImpl();
    repaint();
  }
  
  protected void skinChangedImpl() {
    
  };
  
  @Override
  public void setPreferredSize(WCoordinate d) {
    this.setPreferredSize(d, false);
  }
  
  protected void setPreferredSize(WCoordinate d, boolean isComputedSize) {
    // Copies into the existing object. Passing false marks the size as set explicitly rather than
    // computed.
    this.preferredSize.setSize(d);
    this.computedSize = isComputedSize;
    this.markParentLayoutAsDirty();
  }
  
  protected boolean useComputedSize() {
    return this.computedSize;
  }
  
  @Override
  public WCoordinate getPreferredSize() {
    // Returns the internal object, not a copy.
    return this.preferredSize;
  }
  
  public void treeAdd() {
    
  }
  
  public void treeRemove() {
    
  }
  
  @Override
  public void focusLost() {
    
  }
  
  @Override
  public void focusGained() {
    
  }
}
