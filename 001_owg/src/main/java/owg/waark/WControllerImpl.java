package owg.waark;

public abstract class WControllerImpl extends WComponentImpl implements WController {
  
  protected boolean focusable;
  protected boolean enabled;
  
  public WControllerImpl(WFrameManager w) {
    super(w);
    this.focusable = true;
    this.enabled = true;
  }
  
  @Override
  public final boolean canFocus() {
    // Both flags must be set. A disabled controller never takes focus.
    if(this.focusable && this.enabled) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public final boolean isFocusable() {
    return this.focusable;
  }
  
  @Override
  public final void setFocusable(boolean b) {
    this.focusable = b;
    // Turning focusable off also drops focus from this controller.
    if(!this.focusable) {
      this.workspace.unFocus(this);
    }
  }
  
  @Override
  public final boolean isEnabled() {
    return this.enabled;
  }
  
  @Override
  public final void setEnabled(boolean b) {
    // Hooks fire only on a real change. Focus is dropped before disabled runs.
    if(this.enabled!=b) {
      this.enabled = b;
      
      if(!this.enabled) {
        this.workspace.unFocus(this);
        disabled();
      } else {
        enabled();
      }
    }
  }
  
  /**
   * When disabled, generally you want to unregister associated listeners with target held values... etc...
   */
  protected abstract void disabled();
  
  /**
   * When enabled, generally you want to register new listeners as needed with target held values... etc...
   */
  protected abstract void enabled();
  
}
