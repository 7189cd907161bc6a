/*
 * Broadcasts property changes. fireChangeEvent builds one WChangeEvent<P>, and the inherited loop
 * passes that same object to propertyChanged on each listener that is still registered. The list
 * accepts listeners declared for P or for any supertype of P.
 */
package owg.waark.dataevent;

import owg.waark.WUID;

public class WChangeListenerList<P> extends WListenerList<WChangeListener<? super P>, WChangeEvent<P>> {

  public WChangeListenerList() {
    super();
  }

  public void fireChangeEvent(Object source, WUID id, P oldValue, P newValue) {
    super.fireEvent(new WChangeEvent<P>(source, id, oldValue, newValue));
  }
  @Override
  protected void fireEvent(WChangeListener<? super P> listener, WChangeEvent<P> evt) {
    listener.propertyChanged(evt);
  }
}
