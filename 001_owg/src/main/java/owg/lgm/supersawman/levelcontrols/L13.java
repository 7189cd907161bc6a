/*
 * Level controller that drops 24 Banaans at a fixed offset from Sawman's current x. The first ten
 * come from the left and the rest from the right. Once no Enemycounter remains past step 450, it
 * sets goon to 1, plays a sound and starts the blink.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Banaan;

public class L13 extends AbstractL {

	public L13(double x, double y) {
		this(x, y, 1, false, false, false, "gogogo", null);
	}
	
	public L13(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	
	@Override
	public void createImpl() {
		currstep=0;
		endstep=450;
		phs=0;
		SuperSawmanGlobals.global.goon=0;
		
	}

	@Override
	public void stepImpl() {
		double spawnStep=90;
		// spawnStep runs 90, 97.5 and so on up to 442.5. Only the whole values 90, 105, ..., 435
		// can equal the int currstep, so one Banaan falls every 15 steps. Values 90 to 225 are
		// below 230 and spawn 255 left of Sawman; 240 to 435 spawn 255 right of him.
		for(int i=0;i<48;i++) {
			if (currstep==spawnStep) {
				if (spawnStep<230) {
					instance_create((instance(Sawman.class)).x-255,0,Banaan.class);
				}
				else {
					instance_create((instance(Sawman.class)).x+255,0,Banaan.class);
				}
			}
			spawnStep+=7.5;
		}
		currstep++;
		// The last drop is at step 435, so the end check becomes live once currstep reads 451.
		if ((instance_number(Enemycounter.class)==0) && (currstep>endstep) && phs>-1) {
			SuperSawmanGlobals.global.goon=1;
			phs=-1;
			alarm[0]=17;
			Monster.sound_play("gosound");
		}
		
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			alarm[0] = 17;
			toggleVisible();
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}
	

	

}
