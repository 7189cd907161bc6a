/*
 * Immutable snapshot of the Ctrl, Alt and Shift states, extended by the key, mouse and wheel
 * events.
 */
package owg.waark.inputevent;

public class WInputEvent {
  public final boolean isCtrlDown, isAltDown, isShiftDown;
  public WInputEvent(boolean isCtrlDown, boolean isAltDown, boolean isShiftDown) {
    this.isCtrlDown = isCtrlDown;
    this.isAltDown = isAltDown;
    this.isShiftDown = isShiftDown;
  }
}
