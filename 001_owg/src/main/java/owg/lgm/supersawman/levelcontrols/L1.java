/*
 * Level controller that sends five Deathdogs in from x -16 at steps 30, 120, 140, 160 and 180.
 * Once no Enemycounter remains past step 180, it sets the global goon to 1, plays a sound and
 * starts the alarm 0 blink.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Deathdog;

public class L1 extends AbstractL {

	public L1(double x, double y) {
		this(x, y, 1, false, false, false, "gogogo", null);
	}
	
	public L1(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	
	@Override
	public void createImpl() {
		currstep=0;
		endstep=180;
		phs=0;
		SuperSawmanGlobals.global.goon=0;
	}

	@Override
	public void stepImpl() {
		// These tests run before the increment, so the first step sees currstep 0.
		if (currstep== 30) {instance_create(-16, 128, Deathdog.class);}
		if (currstep==120) {instance_create(-16, 128, Deathdog.class);}
		if (currstep==140) {instance_create(-16, 128, Deathdog.class);}
		if (currstep==160) {instance_create(-16, 128, Deathdog.class);}
		if (currstep==180) {instance_create(-16, 128, Deathdog.class);}
		currstep++;
		// After the step that spawns the last Deathdog, currstep reads 181, so the check can pass
		// from then on. Setting phs to -1 makes it fire only once.
		if ((instance_number(Enemycounter.class)==0) && (currstep>endstep) && phs>-1) {
			SuperSawmanGlobals.global.goon=1;
			phs=-1;
			alarm[0]=17;
			Monster.sound_play("gosound");
		}
	}
	
}
