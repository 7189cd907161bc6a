/*
 * A heavy enemy with 150 life. While phs is 0 it walks toward the Sawman's x, stepping up ledges
 * of up to 8 px. Within 64 px it winds up with a small hop (phs 1). Thirty steps later, alarm 0
 * launches a big leap (phs 2). Landing from the leap plays a crash, and alarm 1 returns it to
 * roaming 20 steps later. Ground contact bounces it. Other Fatbastards block its walking. It is
 * replaced by a Deadfat once life is below zero.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.death.Deadfat;
import owg.util.data.UnorderedPair;

public class Fatbastard extends Enemycounter {
	static {
		Game.game.collisions.add(new UnorderedPair<>(Fatbastard.class, Ground.class));
		// Otherfat...
		Game.game.collisions.add(new UnorderedPair<>(Fatbastard.class, Fatbastard.class));
	}

	public double goalx;
	public int phs;

	public Fatbastard(double _x, double _y) {
		super(_x, _y, 0, false, false, true, "fatgiant", "fatmoron");

	}

	// Class Defn
	@Override
	public void createImpl() {
		life = 150;
		Monster.sound_play("fatmansound1");
		goalx = 0;
		phs = 0;
		image_speed = 0.5;
	}

	@Override
	public void stepImpl() {
		// Roam
		if (phs == 0) {
			goalx = instance(Sawman.class).x; // Find noble savior
			if (x < goalx) {
				int offset = 0;
				// Eight passes: each one raises offset by one while the spot 2 px ahead is
				// blocked. This allows climbs of up to 8 px per step.
				for (int i = 8; i-- > 0;) {
					if (!place_free(x + 2, y + offset)) {
						offset--;
					}
				}
				if (place_free(x + 2, y + offset)) {
					x += 2;
					sprite = Monster.sprite_get("fatgiant");
					image_speed = 0.5;
					y += offset;
				} else {
					// When the path is blocked it shows the "fatmoron" sprite, the same name it
					// uses as its collision mask.
					sprite = Monster.sprite_get("fatmoron");
				}
			}
			if (x > goalx) {
				int offset = 0;
				for (int i = 8; i-- > 0;) {
					if (!place_free(x - 2, y + offset)) {
						offset--;
					}
				}
				if (place_free(x - 2, y + offset)) {
					x -= 2;
					y += offset;
					sprite = Monster.sprite_get("fatgiant");
					image_speed = 0.5;
				} else {
					sprite = Monster.sprite_get("fatmoron");
				}
			}
		}
		// Throw self on the noble saviour
		double dist = Math.abs(x - goalx);
		// During the leap, frame 1 shows while rising and frame 2 while falling.
		if (phs == 2) {
			if (vspeed < 0) {
				image_index = 1;
			} else {
				image_index = 2;
			}
		}

		// goalx only updates in phs 0, so this distance is horizontal only and measured against
		// the last roaming target.
		if (dist < 64 && phs == 0) {
			alarm[0] = 30;
			y += -17;
			vspeed = -3;
			Monster.sound_play("fatmansound2");
			sprite = Monster.sprite_get("fatgiantjump");
			image_index = 0;
			image_speed = 0;
			phs = 1;
		}

		// Facingness
		if (x < xprevious) {
			image_angle = 0;
			image_xscale = -1;
			image_yscale = 1;
		} else {
			image_angle = 0;
			image_xscale = 1;
			image_yscale = 1;
		}

		if (!place_free(x + 0, y + vspeed + 1)) {
			// Only a landing from the big leap crashes and schedules the return to roaming. The
			// wind-up hop in phs 1 just stops falling.
			if (phs == 2) {
				Monster.sound_play("crashsound1");
				y += -4;
				alarm[1] = 20;
				phs = 1;
				hspeed = 0;
			}
			vspeed = 0;
		} else {
			vspeed += 0.3;
		}
	}

	@Override
	public void endStepImpl() {
		if (life < 0) {
			new Deadfat(x + 0, y + 0);
			destroy();
		}
	}


	@Override
	public void outsideRoom() {
		if (y > Monster.room_height() + sprite_height()) {
			life = -1;
		}
	}

	@Override
	public void intersectBoundary() {
		if (x < sprite_width()) {
			x = xprevious + 2;
		}
		if (x > Monster.room_width() - sprite_width()) {
			x = xprevious - 2;
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			// The leap goes 2 px per step toward the goalx saved before the wind-up. The target
			// does not track the Sawman during the 30-step delay.
			phs = 2;
			vspeed = -8;
			if (x < goalx) {
				hspeed = 2;
			} else {
				hspeed = -2;
			}
			break;
		case 1:
			phs = 0;
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}

	@Override
	public void collide(Entity other) {
		if (other instanceof Ground) {
			// Unlike Deathdog, ground contact here leaves phs and the alarms untouched, so the
			// jump cycle continues.
			revertPosition();
			move_bounce_solid(false);
		} else if (other instanceof Fatbastard) {
			// Only while roaming, a Fatbastard that has moved toward another one in the direction
			// of its goal steps back and shows the blocked sprite.
			if (phs == 0) {
				if (x < other.x && goalx > x) {
					x = xprevious;
					sprite = Monster.sprite_get("fatmoron");
				}
				if (x > other.x && goalx < x) {
					x = xprevious;
					sprite = Monster.sprite_get("fatmoron");
				}
			}
		} else {
			super.collide(other);
		}
	}
}
