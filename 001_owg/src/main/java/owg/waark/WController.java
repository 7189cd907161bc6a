package owg.waark;

/**
 * Focus needs the controller both focusable and enabled.
 */
public interface WController extends WComponent {
  
  /**
   * Query whether this controller can get focus or not
   *
   * @return True if focusable, else false
   */
  public boolean isFocusable();
  
  /**
   * Set whether this controller can get focus or not.
   *
   * @param b
   */
  public void setFocusable(boolean b);
  
  /**
   * Check wether the controller is enabled.
   * @return
   */
  public boolean isEnabled();
  
  /**
   * Set the enabled status of the controller.
   * @param b
   */
  public void setEnabled(boolean b);
  
}
