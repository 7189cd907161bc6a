/*
 * Packs the old and new sizes into one WResizeEvent, then lets the inherited broadcast call
 * resized on each listener that is still registered.
 */
package owg.waark.dataevent;

public class WResizeListenerList extends WListenerList<WResizeListener, WResizeEvent> {

  public WResizeListenerList() {
    super();
  }

  public void fireResizeEvent(Object source, int oldW, int oldH, int newW, int newH) {
    super.fireEvent(new WResizeEvent(source, oldW, oldH, newW, newH));
  }

  @Override
  protected void fireEvent(WResizeListener listener, WResizeEvent evt) {
    listener.resized(evt);
  }
}
