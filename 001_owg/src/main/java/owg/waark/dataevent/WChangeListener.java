/*
 * Callback interface that receives change events whose value type is P or any subtype of P.
 */
package owg.waark.dataevent;

public interface WChangeListener<P> {
  void propertyChanged(WChangeEvent<? extends P> evt);
}
