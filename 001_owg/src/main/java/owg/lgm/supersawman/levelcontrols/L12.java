/*
 * Level controller whose spawning runs on alarm 1 every 4 ticks rather than every step. Here
 * currstep counts alarm firings, not steps. stepImpl only checks for the end: no Enemycounter left
 * and more than 355 firings. It then sets goon to 1, plays a sound and starts the alarm 0 blink.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Banaan;
import owg.util.Calc;

public class L12 extends AbstractL {

	public L12(double x, double y) {
		this(x, y, 1, false, false, false, "gogogo", null);
	}
	
	public L12(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	
	@Override
	public void createImpl() {
		currstep=0;
		endstep=355;
		phs=0;
		SuperSawmanGlobals.global.goon=0;
		// Starts the spawn clock 2 ticks after creation. Without it, currstep never grows and the
		// level never ends.
		alarm[1]=2;
		
	}

	

	@Override
	public void stepImpl() {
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
		case 1:
			// Re-armed first, so the spawn clock keeps running even after all spawns are done.
			// currstep must keep climbing past 355 for the level to end.
			alarm[1]=4;
			// Counts 0, 5 and so on up to 320 pass this test. That gives 65 Banaans at x values
			// from Calc.random(640).
			if ((currstep<325)&&(currstep%5==0)) {
				instance_create(Calc.random(640), 0, Banaan.class);
			}
			// This sweep runs left to right: every 25 counts from 150, x moves 60 right, from 0 up
			// to 420 at count 325.
			if (currstep==150) {instance_create(0				, 0, Banaan.class);}
			if (currstep==175) {instance_create(60				, 0, Banaan.class);}
			if (currstep==200) {instance_create(120				, 0, Banaan.class);}
			if (currstep==225) {instance_create(180				, 0, Banaan.class);}
			if (currstep==250) {instance_create(240				, 0, Banaan.class);}
			if (currstep==275) {instance_create(300				, 0, Banaan.class);}
			if (currstep==300) {instance_create(360				, 0, Banaan.class);}
			if (currstep==325) {instance_create(420				, 0, Banaan.class);}
			
			// This sweep runs right to left, offset 12 counts from the first. It starts at x 640
			// on count 162 and moves 60 left every 25 counts, down to 220 at count 337.
			if (currstep==162) {instance_create(640			, 0, Banaan.class);}
			if (currstep==187) {instance_create(580		, 0, Banaan.class);}
			if (currstep==212) {instance_create(520		, 0, Banaan.class);}
			if (currstep==237) {instance_create(460		, 0, Banaan.class);}
			if (currstep==262) {instance_create(400		, 0, Banaan.class);}
			if (currstep==287) {instance_create(340		, 0, Banaan.class);}
			if (currstep==312) {instance_create(280		, 0, Banaan.class);}
			if (currstep==337) {instance_create(220		, 0, Banaan.class);}
			currstep++;
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}
	

}
