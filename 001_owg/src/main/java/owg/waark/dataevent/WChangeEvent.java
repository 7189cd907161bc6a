/*
 * Immutable record of a property change: the object that raised it, its WUID, and the values
 * before and after, typed by P.
 */
package owg.waark.dataevent;

import owg.waark.WUID;

public class WChangeEvent<P> {
  public final Object source;
  public final WUID id;
  public final P oldValue, newValue;
  public WChangeEvent(Object source, WUID id, P oldValue, P newValue) {
    this.source = source;
    this.id = id;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }
}
