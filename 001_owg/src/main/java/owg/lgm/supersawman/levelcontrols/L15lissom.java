/*
 * Hidden entity with sprite gogodown. Once alarm 0 is armed from outside (Smokerman does so), it
 * blinks by flipping its visibility. It re-arms alarm 0 to 15 every time, so it never stops.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Entity;

public class L15lissom extends Entity {

	public L15lissom(double x, double y) {
		this(x, y, 0, false, false, false, "gogodown", null);
	}
	
	public L15lissom(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}


	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			alarm[0] = 15;
			setVisible(!isVisible());
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}

}
