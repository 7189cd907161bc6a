/*
 * Wheel event holding modifier flags, final wx and wy, rewritable x and y, and the scroll amount
 * in unitsToScroll.
 */
package owg.waark.inputevent;

public class WMouseWheelEvent extends WInputEvent {

  public final int wx, wy;
  public int x;
  public int y;
  public final int unitsToScroll;

  public WMouseWheelEvent(boolean isCtrlDown, boolean isAltDown, boolean isShiftDown, int wx, int wy, int x, int y, int unitsToScroll) {
    super(isCtrlDown, isAltDown, isShiftDown);
    this.wx = wx;
    this.wy = wy;
    this.x = x;
    this.y = y;
    this.unitsToScroll = unitsToScroll;
  }

  /**
   * Prints only x, y and unitsToScroll; wx, wy and the modifier flags are left out.
   */
  @Override
  public String toString() {
    return "MOUSEWHEEL " + x + " " + y + " " + unitsToScroll;
  }

}
