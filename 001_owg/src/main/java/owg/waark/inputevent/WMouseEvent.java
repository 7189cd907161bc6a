/*
 * Mouse action with modifier flags, a Type and a Button. wx and wy are final and are returned by
 * getLocationInWorkspace. x, y and clickCount are public and not final, so holders of the event
 * can rewrite them; getLocation reflects those changes.
 */
package owg.waark.inputevent;

import owg.waark.geom.WCoordinate;

public class WMouseEvent extends WInputEvent {
  public enum Button {LEFT, MIDDLE, RIGHT};
  public enum Type {PRESS, RELEASE, MOVE, DRAG, ENTER, EXIT};

  public final int wx, wy;
  /**
   * Unlike wx and wy, these fields can be reassigned after construction.
   */
  public int x;
  public int y;
  public final Type type;
  public final Button button;
  public int clickCount;

  /**
   * Shorter form: x and y start equal to wx and wy, and clickCount is set to -1.
   */
  public WMouseEvent(boolean isCtrlDown, boolean isAltDown, boolean isShiftDown, int wx, int wy, Type type, Button button) {
    this(isCtrlDown, isAltDown, isShiftDown, wx, wy, wx, wy, type, button, -1);
  }
  public WMouseEvent(boolean isCtrlDown, boolean isAltDown, boolean isShiftDown, int wx, int wy, int x, int y, Type type, Button button, int clickCount) {
    super(isCtrlDown, isAltDown, isShiftDown);
    this.wx = wx;
    this.wy = wy;
    this.x = x;
    this.y = y;
    this.type = type;
    this.button = button;
    this.clickCount = clickCount;
  }
  /**
   * Builds a new WCoordinate on each call, so editing it leaves the event unchanged.
   */
  public WCoordinate getLocation() {
    return new WCoordinate(x, y);
  }
  public WCoordinate getLocationInWorkspace() {
    return new WCoordinate(wx, wy);
  }

  @Override
  public String toString() {
    return type + " " + x + " " + y + " " + button + " " + clickCount;
  }
}
