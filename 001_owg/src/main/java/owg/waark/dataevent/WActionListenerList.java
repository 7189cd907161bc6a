/*
 * Builds one WActionEvent from a source and a WUID, then hands it to the inherited broadcast,
 * which calls actionPerformed on each listener that is still registered when its turn comes.
 */
package owg.waark.dataevent;

import owg.waark.WUID;

public class WActionListenerList extends WListenerList<WActionListener, WActionEvent> {

  public WActionListenerList() {
    super();
  }

  public void fireActionEvent(Object source, WUID id) {
    super.fireEvent(new WActionEvent(source, id));
  }

  @Override
  protected void fireEvent(WActionListener listener, WActionEvent evt) {
    listener.actionPerformed(evt);
  }
}
