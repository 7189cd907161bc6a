/*
 * Level controller that spawns one enemy every 30 steps from step 30 to 360. It cycles Bussmann,
 * Deathdog, Fatbastard and Banaan through three rounds. Once no Enemycounter remains past step
 * 360, it sets goon to 1, plays a sound and starts the blink.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Banaan;
import owg.lgm.supersawman.enema.Bussmann;
import owg.lgm.supersawman.enema.Deathdog;
import owg.lgm.supersawman.enema.Fatbastard;

public class L17 extends AbstractL {

	public L17(double x, double y) {
		this(x, y, 1, false, false, false, "gogogo", null);
	}
	
	public L17(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	
	@Override
	public void createImpl() {
		currstep=0;
		endstep=360;
		phs=0;
		SuperSawmanGlobals.global.goon=0;
		
	}

	@Override
	public void stepImpl() {
		// These tests run before the increment, so the first step sees currstep 0. Bussmanns
		// appear at y 384 and the other enemies at y 16.
		if (currstep== 30) {instance_create(304, 384, Bussmann.class);}
		if (currstep== 60) {instance_create(416, 16, Deathdog.class);}
		if (currstep== 90) {instance_create(208, 16, Fatbastard.class);}
		// The Banaan's x changes each round: 64 here, 480 at step 240 and 80 at step 360. The
		// other three enemy types keep fixed positions.
		if (currstep==120) {instance_create(64, 16, Banaan.class);}
		if (currstep==150) {instance_create(304, 384, Bussmann.class);}
		if (currstep==180) {instance_create(416, 16, Deathdog.class);}
		if (currstep==210) {instance_create(208, 16, Fatbastard.class);}
		if (currstep==240) {instance_create(480, 16, Banaan.class);}
		if (currstep==270) {instance_create(304, 384, Bussmann.class);}
		if (currstep==300) {instance_create(416, 16, Deathdog.class);}
		if (currstep==330) {instance_create(208, 16, Fatbastard.class);}
		if (currstep==360) {instance_create(80, 16, Banaan.class);}
		currstep++;
		// currstep reads 361 right after the step that creates the last Banaan, so the end check
		// is live from that step on.
		if ((instance_number(Enemycounter.class)==0) && (currstep>endstep) && phs>-1) {
			SuperSawmanGlobals.global.goon=1;
			phs=-1;
			alarm[0]=17;
			Monster.sound_play("gosound");
		}
		
	}

	

}
