/*
 * An enemy that moves toward x = 320, lands, then loops through a wind-up and a burst driven by
 * three alarms. phs 0 means not yet landed, 1 idle on the ground and 2 the burst, during which a
 * Bmog is created every step. Running out of life and falling out of the room both lead to life <
 * 0, which endStepImpl turns into a Deadbanaan.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Bmog;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.death.Deadbanaan;
import owg.util.data.UnorderedPair;

public class Banaan extends Enemycounter {

	static {
		Game.game.collisions.add(new UnorderedPair<>(Banaan.class, Ground.class));
	}
	
	public Banaan(double x, double y) {
		this(x, y, 0, false, false, true, "banaan", null);
	}

	public Banaan(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		life = 7.0D;
		Monster.sound_play("kopiavowsound1");
		phs = 0;
		// Reaches x = 320 in 40 steps, e.g. from x = 0 at 8 pixels per step.
		hspeed = (320.0D - x) / 40.0D;
		img = 0.0D;
	}

	@Override
	public void stepImpl() {
		// Solid ground just below the next vertical move: the first contact stops it and arms
		// alarm 0; after that it creeps 0.5 toward the Sawman.
		if (!place_free(x + 0.0, y + vspeed + 1.0)) {
			if (phs == 0) {
				phs = 1;
				hspeed = 0.0D;
				vspeed = 0.0D;
				alarm[0] = 40;
			}
			friction = 0.05D;
			if (instance(Sawman.class).x > x) {
				hspeed = 0.5D;
			} else {
				hspeed = -0.5D;
			}
		} else {
			vspeed += 0.3D;
		}
		image_speed = 0.0D;
		// Alarm 0 sets img to 9 and it falls by 0.5 per step, so the frame runs back to 0 over 18
		// steps.
		image_index = img;
		if (img > 0.0D) {
			img += -0.5D;
		}

		if (phs == 2) {
			new Bmog(x + 0.0, y + 0.0);
		}
	}

	@Override
	public void endStepImpl() {
		if (life < 0.0) {
			new Deadbanaan(x + 0.0, y + -16.00D);
			destroy();
		}
	}

	@Override
	public void outsideRoom() {
		if (y > Monster.room_height() + sprite_height()) {
			// Only sets life so that endStepImpl creates the corpse and destroys this instance.
			life = -1.0D;
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		// Cycle: alarm 0 fires 40 steps after landing, the burst (phs 2) starts 20 steps later and
		// lasts 15, then alarm 0 returns after 200 idle steps.
		switch (alarmIndex) {
		case 0:
			img = 9.0D;
			Monster.sound_play("kopiavowsound1", false);
			alarm[1] = 20;
			break;
		case 1:
			phs = 2;
			Monster.sound_play("kopiavowsound2");
			Monster.sound_stop("kopiavowsound1");
			alarm[2] = 15;
			break;
		case 2:
			alarm[0] = 200;
			phs = 1;
			break;
		default:
			super.alarmTriggered(alarmIndex);
			return;
		}
	}
	
	@Override
	public void collide(Entity other) {
		if (other instanceof Ground) {
			revertPosition();
			move_bounce_solid(false);
		} else {
			super.collide(other);
		}
	}
	
	public int phs;

	public double img;
}
