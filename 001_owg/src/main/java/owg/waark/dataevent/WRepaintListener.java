/*
 * Callback interface that is called with a WRepaintEvent when a component asks to be repainted.
 */
package owg.waark.dataevent;

public interface WRepaintListener {
  void repaintRequested(WRepaintEvent evt);
}
