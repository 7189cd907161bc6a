/*
 * Waits each step for the Fallerman instance's phs to reach 2. It then shows background 3 and
 * slides it up until it sits at y 351, stops backgrounds 0 to 2, and releases 16 SmokeUp puffs per
 * step. Alarm 0 then moves to the next room with transition kind 4.
 */
package owg.lgm.supersawman.intosewer;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.SmokeUp;
import owg.lgm.supersawman.levelcontrols.L15lissom;
import owg.util.Calc;

public class Smokerman extends Entity {

	public Smokerman(double x, double y) {
		this(x, y, 0, false, false, false, null, null);
	}
	
	public Smokerman(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	@Override
	public void stepImpl() {
		if ((instance(Fallerman.class)).phs==2) {
			Monster.background(3).visible=true;
			// For example, y 500 becomes 436, then 372, then 308. The next step takes the else
			// branch and snaps y back to 351. Alarm 0 is reset to 160 on every moving step, so it
			// counts down only once the slide ends.
			if (Monster.background(3).y>351) {
				alarm[0]=160;
				Monster.background(3).y-=64;
			}
			else {
				// Background 0 still has its speed only on the first step at rest, before the line
				// below zeroes it. So L15lissom's blink is started once.
				if (Monster.background(0).vspeed<0) {
					(instance(L15lissom.class)).alarm[0]=30;
				}
				Monster.background(3).y=351;
				Monster.background(0).vspeed=0;
				Monster.background(1).vspeed=0;
				Monster.background(2).vspeed=0;
			}
			for(int j=0;j<16;j++) {
				instance_create(x-64+Calc.random(64*2),y+16,SmokeUp.class);
			}
			return;
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			Monster.transition_kind(4);
			Monster.room_goto_next();
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}

}
