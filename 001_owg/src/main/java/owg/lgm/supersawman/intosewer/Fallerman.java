/*
 * Entity that starts falling at vspeed 6 and steps a phase in phs. Leaving the room moves phs from
 * 0 to 1 and arms alarm 0. Alarm 0 plays a sound and arms alarm 1, which sets phs to 2, the value
 * Smokerman polls.
 */
package owg.lgm.supersawman.intosewer;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;

public class Fallerman extends Entity {

	public Fallerman(double x, double y) {
		this(x, y, 0, false, false, true, "bigstand", null);
	}
	
	public Fallerman(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}
	
	public int phs;

	@Override
	public void createImpl() {
		vspeed=6;
		phs=0;
	}

	@Override
	public void outsideRoom() {
		// Only the first exit arms the alarm, because phs leaves 0 here and nothing shown sets it
		// back.
		if (phs==0) {
			phs=1;
			alarm[0]=30;
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			Monster.sound_play("damagesound2");
			alarm[1]=5;
			break;
		case 1:
			phs=2;
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}
	

}
