/*
 * Callback interface that is called with a WActionEvent each time an action is fired.
 */
package owg.waark.dataevent;

public interface WActionListener {
  void actionPerformed(WActionEvent evt);
}
