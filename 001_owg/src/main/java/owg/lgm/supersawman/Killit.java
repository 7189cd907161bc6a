/*
 * A blinking marker that shows and hides itself every 20 steps by re-arming alarm 0 each time,
 * while its angle jitters around zero on every step.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.util.Calc;

public class Killit extends Entity {

public Killit(double x, double y) {
		this(x, y, 0, false, false, true, "killthisspr", null);
	}
	
	public Killit(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
			}

	
	@Override
	public void createImpl() { //Create Event
		alarm[ 0 ]= ( 20 ); //alarm
	}
	
	@Override
	public void stepImpl() { //Main Event
		// A fresh angle is drawn every step, so the sprite trembles in place rather than drifting.
		image_angle= ( Calc.random( 10 ) - 5 ); //image_angle
	}

	@Override
	public void alarmTriggered(int alarmIndex) { //Other Event
		switch(alarmIndex) {
		case 0 : {
			alarm[ 0]= ( 20 ); //alarm
			toggleVisible(); //visible
			break;
		}
		default: super.alarmTriggered(alarmIndex);
		}
	}
	
}
