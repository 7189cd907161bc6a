/*
 * Immutable record of a resize: the object that raised it, plus its width and height before and
 * after the change.
 */
package owg.waark.dataevent;

public class WResizeEvent {
  public final Object source;
  public final int oldW, oldH;
  public final int newW, newH;
  public WResizeEvent(Object source, int oldW, int oldH, int newW, int newH) {
    this.source = source;
    this.oldW = oldW;
    this.oldH = oldH;
    this.newW = newW;
    this.newH = newH;
  }
}
