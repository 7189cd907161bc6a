/*
 * Wraps the requesting component in one WRepaintEvent, then lets the inherited broadcast call
 * repaintRequested on each listener that is still registered.
 */
package owg.waark.dataevent;

import owg.waark.WComponent;

public class WRepaintListenerList extends WListenerList<WRepaintListener, WRepaintEvent> {

  public WRepaintListenerList() {
    super();
  }

  public void fireRepaintEvent(WComponent source) {
    super.fireEvent(new WRepaintEvent(source));
  }

  @Override
  protected void fireEvent(WRepaintListener listener, WRepaintEvent evt) {
    listener.repaintRequested(evt);
  }
}
