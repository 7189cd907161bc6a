/*
 * Key press or release that always stores its key as a NEWT short key code. The constructor
 * converts the incoming code with the given KeyCodeTranslator. newtTranslator only casts the code
 * to short, while awtTranslator maps an AWT code through JOGL's AWTNewtEventFactory. getAwtKeyCode
 * maps the stored code back the other way.
 */
package owg.waark.inputevent;

import jogamp.newt.awt.event.AWTNewtEventFactory;

public class WKeyEvent extends WInputEvent {
  public static interface KeyCodeTranslator {
    public short getNewtKeyCode(int keyCode);
  }

  public enum Type {PRESS, RELEASE};

  public static KeyCodeTranslator newtTranslator = (k) -> (short) k;
  public static KeyCodeTranslator awtTranslator = (k) -> AWTNewtEventFactory.awtKeyCode2NewtKeyCode(k);

  public final Type type;
  public final short newtKeyCode;
  public final char keyChar;
  /**
   * The translator is called right away, so it must not be null. Pass awtTranslator for AWT codes
   * and newtTranslator for codes that are already NEWT.
   */
  public WKeyEvent(boolean isCtrlDown, boolean isAltDown, boolean isShiftDown, Type type, int keyCode, char keyChar, KeyCodeTranslator keyCodeTranslator) {
    super(isCtrlDown, isAltDown, isShiftDown);
    this.type = type;
    this.newtKeyCode = keyCodeTranslator.getNewtKeyCode(keyCode);
    this.keyChar = keyChar;
  }
  public int getAwtKeyCode() {
    return AWTNewtEventFactory.newtKeyCode2AWTKeyCode(newtKeyCode);
  }
  @Override
  public String toString() {
    return type + " " + newtKeyCode + " " + keyChar;
  }
}
