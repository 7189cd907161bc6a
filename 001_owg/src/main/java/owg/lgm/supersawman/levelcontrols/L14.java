/*
 * Level controller with no spawns. It waits until no Enemycounter and no Deadwheels remain. Then
 * it removes the plain Ground pieces and shows the victory pose for 160 ticks. After that, it sets
 * goon to 3, restores Sawman and starts the blink. It then scrolls view 0 right while goon is
 * nonzero.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.death.Deadwheels;

public class L14 extends AbstractL {

	public L14(double x, double y) {
		this(x, y, 1, false, false, false, "gogogo", null);
	}
	
	public L14(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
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
		if ((instance_number(Enemycounter.class)==0) && (instance_number(Deadwheels.class)==0) && (currstep>endstep) && phs>-1) {
			phs=-1;
			for(Ground g : instances(Ground.class))
				if(g.getClass()==Ground.class)
					g.destroy();
			alarm[1]=160;
			victoryPose();
		}
		if (SuperSawmanGlobals.global.goon!=0) {
			// Moves the view one pixel per step until xview reaches 160, which is 20 × 8. From 0
			// that takes 160 steps.
			if (Monster.view(0).xview<20*8) Monster.view(0).xview++;
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 1:
			SuperSawmanGlobals.global.goon=3;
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
