/*
 * Event that names the WComponent requesting a repaint.
 */
package owg.waark.dataevent;

import owg.waark.WComponent;

public class WRepaintEvent {
  public final WComponent source;
  public WRepaintEvent(WComponent source) {
    this.source = source;
  }
}
