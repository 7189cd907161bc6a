/*
 * Callback interface that receives a WResizeEvent carrying both the old and the new dimensions.
 */
package owg.waark.dataevent;

public interface WResizeListener {
  void resized(WResizeEvent evt);
}
