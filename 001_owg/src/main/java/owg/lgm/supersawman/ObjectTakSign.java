/*
 * Shows the TAK sign sprite at depth -100, turned to a random angle, and destroys it when alarm 0
 * fires.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.util.Calc;

public class ObjectTakSign extends Entity {

	public ObjectTakSign(double x, double y) {
		this(x, y, -100, false, false, true, "spriteTAKsign", null);
	}

	public ObjectTakSign(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	@Override
	public void createImpl() {
		alarm[0] = 30;
		// Calc.random(360.0) gives each sign its own rotation, so repeated signs do not line up.
		image_angle = Calc.random(360.0);
	}

	@Override
	public void alarmTriggered(int index) {
		switch (index) {
		case 0:
			destroy();
			break;			
		default:
			super.alarmTriggered(index);
			break;
		}
	}
	
}
