/*
 * Level controller that sends twelve Deathdogs in from x 640 and drops eight Banaans from the top.
 * The Deathdogs come in two bursts, steps 30 to 70 and 230 to 270. The Banaans fall between steps
 * 120 and 350. Once no Enemycounter remains past step 355, it sets goon to 1, plays a sound and
 * starts the alarm 0 blink.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Banaan;
import owg.lgm.supersawman.enema.Deathdog;

public class L11 extends AbstractL {

	public L11(double x, double y) {
		this(x, y, 1, false, false, false, "gogogo", null);
	}
	
	public L11(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	
	@Override
	public void createImpl() {
		currstep=0;
		endstep=355;
		phs=0;
		SuperSawmanGlobals.global.goon=0;
		
	}

	@Override
	public void stepImpl() {
		// Here the increment comes before the spawn tests, so the first step tests currstep 1, not
		// 0 as in L1 and L17.
		currstep++;
		// Each test is a separate equality, so their order here does not matter. Each burst has
		// three pairs five steps apart: 30/60, 35/65 and 40/70, then 230/260, 235/265 and 240/270.
		if (currstep== 30) {instance_create(640, 128, Deathdog.class);}
		if (currstep== 60) {instance_create(640, 128, Deathdog.class);}
		if (currstep== 35) {instance_create(640, 128, Deathdog.class);}
		if (currstep== 65) {instance_create(640, 128, Deathdog.class);}
		if (currstep== 40) {instance_create(640, 128, Deathdog.class);}
		if (currstep== 70) {instance_create(640, 128, Deathdog.class);}
		if (currstep==230) {instance_create(640, 128, Deathdog.class);}
		if (currstep==260) {instance_create(640, 128, Deathdog.class);}
		if (currstep==235) {instance_create(640, 128, Deathdog.class);}
		if (currstep==265) {instance_create(640, 128, Deathdog.class);}
		if (currstep==240) {instance_create(640, 128, Deathdog.class);}
		if (currstep==270) {instance_create(640, 128, Deathdog.class);}
		
		if (currstep== 140) {instance_create(640, 0, Banaan.class);}
		if (currstep== 210) {instance_create(600, 0, Banaan.class);}
		// Step 270 also spawns a Deathdog above, so that step creates two enemies.
		if (currstep== 270) {instance_create(500, 0, Banaan.class);}
		if (currstep== 350) {instance_create(480, 0, Banaan.class);}
		if (currstep== 120) {instance_create(640, 0, Banaan.class);}
		if (currstep== 180) {instance_create(600, 0, Banaan.class);}
		if (currstep== 250) {instance_create(500, 0, Banaan.class);}
		if (currstep== 320) {instance_create(480, 0, Banaan.class);}
		
		// Adding 0.5 to a whole number and casting back to int truncates to the same value. So
		// currstep advances only by the increment at the top.
		currstep=(int) (currstep+0.5);
		// The last spawn is at step 350, so the check can pass from currstep 356 once the field is
		// clear.
		if ((instance_number(Enemycounter.class)==0) && (currstep>endstep) && phs>-1) {
			SuperSawmanGlobals.global.goon=1;
			phs=-1;
			alarm[0]=17;
			Monster.sound_play("gosound");
		}
		
	}

	

}
