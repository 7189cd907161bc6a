/*
 * Level controller with no spawns and endstep 0. On the first step with no Enemycounter left, it
 * shows Sawman's victory pose for 160 ticks through alarm 1. It then sets goon to 1, restores
 * Sawman, plays a sound and starts the blink.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class L10 extends AbstractL {

	public L10(double x, double y) {
		this(x, y, 1, false, false, false, "gogogo", null);
	}
	
	public L10(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	
	@Override
	public void createImpl() {
		currstep=0;
		endstep=0;
		phs=0;
		SuperSawmanGlobals.global.goon=0;
		
	}

	@Override
	public void stepImpl() {
		currstep++;
		// The increment makes currstep at least 1, so the zero endstep never holds this back. The
		// outcome waits only on the enemy count.
		if ((instance_number(Enemycounter.class)==0) && (currstep>endstep) && phs>-1) {
			phs=-1;
			alarm[1]=160;
			victoryPose();
		}
		
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 1:
			SuperSawmanGlobals.global.goon=1;
			phs=-1;
			alarm[0]=17;
			unVictoryPose();
			Monster.sound_play("gosound");
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}

	

}
