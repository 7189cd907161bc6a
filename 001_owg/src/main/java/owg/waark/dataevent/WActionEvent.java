/*
 * Immutable event holding the object that raised an action and a WUID identifying it.
 */
package owg.waark.dataevent;

import owg.waark.WUID;

public class WActionEvent {
  public final Object source;
  public final WUID id;
  public WActionEvent(Object source, WUID id) {
    this.source = source;
    this.id = id;
  }
}
