/*
 * An enemy that walks toward the Sawman, climbs small ledges, and leaps at it. The field phs works
 * as a state machine: 0 chases the Sawman's x, -1 walks to a fixed goalx near a room edge, and 10
 * or more means airborne. beginStepImpl picks the movement and jumps, then applies gravity and
 * landing. Alarms 0 and 1 chain a retreat, a return to roaming and then a high jump. collide stops
 * it on Ground and spirals it free after repeated hits from below. endStepImpl swaps it for a
 * Deaddog once life drops below zero.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.death.Deaddog;
import owg.util.Calc;
import owg.util.data.UnorderedPair;

public class Deathdog extends Enemycounter {
	// Traits
	static {
		// These pairings match the two kinds of entity that collide handles specially below:
		// Ground and other Deathdogs.
		Game.game.collisions.add(new UnorderedPair<>(Deathdog.class, Ground.class));
		// Otherdoge...
		Game.game.collisions.add(new UnorderedPair<>(Deathdog.class, Deathdog.class));
	}

	public int phs;
	/**
	 * Counts Ground hits taken from below. Once it passes 5, collide starts its unsticking search.
	 */
	public int da;
	public double goalx;
	public double goaly;

	public Deathdog(double _x, double _y) {
		super(_x, _y, 0, false, false, true, "deathdog", "deathdogmask");
	}

	// Class Defn
	@Override
	public void createImpl() {
		this.phs = 0;
		// Overrides the 0 above, so a new dog starts out airborne. It only begins roaming once the
		// landing test sets phs back to 0.
		phs = 10;
		da = 0;
		this.goalx = x;
		goaly = y;

		life = 10;
		Monster.sound_play("deathdogsound1");
	}

	@Override
	public void beginStepImpl() {
		// Halving both y values makes vertical separation weigh half as much as horizontal. goalx
		// and goaly still hold last step's target here.
		double dist = Calc.dist(x, y / 2, goalx, goaly / 2); // Distance to the noble savior
		Sawman sawman = instance(Sawman.class);

		// When the Sawman is steeply above or below (horizontal gap under 1.5 times the vertical
		// one), a roaming dog retreats to one of two points 32 px from a side wall. phs -1 keeps
		// this test from firing again. Alarm 0 ends the retreat after 160 steps.
		if (phs < 10 && phs > -1 && Math.abs(x - sawman.x) < Math.abs(y - sawman.y) * 1.5) {
			phs = -1;
			if (Calc.random(2) < 1) {
				goalx = Monster.room_width() - 32;
			} else {
				goalx = 32;
			}

			alarm[0] = 160;
		}

		// Roam
		if (phs < 1) {
			if (phs == 0) {
				// Only the chasing state follows the Sawman's x. In state -1 the edge goal set
				// elsewhere is kept.
				goalx = sawman.x;
			}
			goaly = sawman.y;
			if (x < goalx) {
				int offset = 0;
				// Each of the 13 passes raises offset by one while the spot 2 px ahead is blocked.
				// This finds a foothold up to 13 px higher, so it can walk up slopes and low
				// steps.
				for (int i = 0; i < 13; i++) {
					if (!place_free(x + 2, y + offset)) {
						offset--;
					}
				}
				if (place_free(x + 2, y + offset)) {
					x += 2;
					y += offset;
				} else {
					// When a wall blocks it and no alarm 0 is pending, it heads for the left edge
					// and resumes chasing 32 steps later. Otherwise it halts by making goalx its
					// own x.
					phs = -1;
					if (alarm[0] < 0) {
						goalx = 32;
						alarm[0] = 32;
					} else {
						goalx = x;
					}
				}
			}
			if (x > goalx) {
				int offset = 0;

				for (int i = 0; i < 13; i++) {
					if (!place_free(x - 2, y + offset)) {
						offset--;
					}
				}
				if (place_free(x - 2, y + offset)) {
					x -= 2;
					y += offset;
				} else {
					phs = -1;
					if (alarm[0] < 0) {
						goalx = Monster.room_width() - 32;
						alarm[0] = 32;
					} else {
						goalx = x;
					}
				}
			}
		}
		// Jump away from the edges
		if (phs == 0 && x > sprite_width() * 2
				&& place_free(x + -32, y + vspeed + 64)
				&& !place_free(x + 32, y + 32)) {
			// This fires when the floor ends to its left (open space 32 px left and 64 px down)
			// but continues to its right. It then leaps left at 8 px per step, and clearing alarms
			// 0 and 1 cancels any pending retreat or jump.
			hspeed = -8;
			alarm[0] = -1;
			alarm[1] = -1;
			y += -17;
			vspeed = -4;
			Monster.sound_play("jumpsound1");
			phs = 10;
		}
		if (phs == 0 && x < Monster.room_width() - sprite_width() * 2
				&& place_free(x + 32, y + 64 + vspeed)
				&& !place_free(x + -32, y + 32)) {
			hspeed = 8;
			alarm[0] = -1;
			alarm[1] = -1;
			y += -17;
			vspeed = -4;
			Monster.sound_play("jumpsound1");
			phs = 10;
		}

		// Jump on the noble savior
		if (dist < 160 && phs == 0) {
			if (goalx > x) {
				// Horizontal speed scales with closeness. For example, dist 80 gives 6*80/160 = 3
				// px per step.
				hspeed = 6 * dist / 160;
			} else {
				hspeed = -6 * dist / 160;
			}
			alarm[0] = 0;
			alarm[1] = 0;
			y += -17;
			vspeed = -3;
			Monster.sound_play("jumpsound1");
			phs = 10;
		}

		// Facingness
		if (phs < 10) {
			// While walking, it faces the way it moved since the last step. With no horizontal
			// movement, the previous facing stays.
			sprite = Monster.sprite_get("deathdog");
			image_speed = 0.5;
			if (x < xprevious) {
				image_angle = 0;
				image_xscale = -1;
				image_yscale = 1;
			}
			if (x > xprevious) {
				image_angle = 0;
				image_xscale = 1;
				image_yscale = 1;
			}
		} else {
			sprite = Monster.sprite_get("deathdogattack");
			image_speed = 1;
			image_angle = direction();
			image_xscale = 1;
			image_yscale = 1;
		}

		// The dog counts as grounded only if all three probes are solid: just under its origin,
		// and 17 px down at 8 px either side.
		if (!place_free(x + 0, y + vspeed + 1)
				&& !place_free(x + 8, y + vspeed + 17)
				&& !place_free(x + -8, y + vspeed + 17)) {
			// Landing from any airborne state, including 11, returns it to chasing. It is lifted 4
			// px off the surface.
			if (phs > 9) {
				phs = 0;
				Monster.sound_play("landsound1");
				y += -4;
				image_angle = 0;
				hspeed = 0;
			}
			vspeed = 0;
		} else {
			// Gravity: falling speed grows by 0.3 each step until the probes find ground.
			vspeed += 0.3;
		}
	}

	@Override
	public void endStepImpl() {
		if (x == xprevious) {
			// Freezes the animation on any step without horizontal movement.
			image_speed = 0;
		}
		if (life < 0) {
			new Deaddog(x + 0, y + 0);
			destroy();
		}
	}

	@Override
	public void render() {
		super.render();
	}

	@Override
	public void outsideRoom() {
		if (y > Monster.room_height() + sprite_height()) {
			// A dog that falls below the room by more than its own height is given negative life,
			// so endStepImpl removes it and leaves a Deaddog.
			life = -1;
		}
	}

	@Override
	public void intersectBoundary() {
		if (x < sprite_width()) {
			// This puts it 2 px back toward the room's interior, measured from its previous x.
			// That keeps it at least a sprite width away from both side walls.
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
			// The retreat ends with chasing resumed, and the high jump from alarm 1 follows 16
			// steps later.
			phs = 0;
			alarm[1] = 16;
			break;
		case 1:
			if (goalx > x) {
				// If the space ahead at head height is blocked, it jumps at 5 px per step instead
				// of 4.
				if (place_free(x + sprite_width(), y + -sprite_height() / 1.5)) {
					hspeed = 4;
				} else {
					hspeed = 5;
				}
			} else {
				if (place_free(x + -sprite_width(), y + -sprite_height() / 1.5)) {
					hspeed = -4;
				} else {
					hspeed = -5;
				}
			}
			vspeed = -7;
			Monster.sound_play("jumpsound1");
			sprite = Monster.sprite_get("deathdogattack");
			image_index = 0;
			image_speed = 1;
			alarm[0] = 0;
			phs = 10;
			y += -17;
			break;
		case 2:
			da = 0;
			break;
		case 3:
			// Alarm 3 is set only after unsticking. It sends the dog walking toward the mirrored
			// goalx chosen there.
			phs = -1;
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}

	@Override
	public void collide(Entity other) {
		// Bumping into other objects
		if (other instanceof Ground) {
			// Only contacts where the dog sits more than 6 px below the Ground's y count toward
			// da. Each one also schedules a jump 4 steps later.
			if (y > other.y + 6) {
				da += 1;
				alarm[1] = 4;
			}
			hspeed = 0;
			vspeed = 0;
			phs = 0;
			if (da > 5) {
				da = 0;
				double angle = 0;
				boolean found = false;
				int radius = 4;
				// Each ring is probed at 22.5° steps: 22.5, 45, and on to 360, which is 16 tries.
				// After each ring the radius doubles (4, 8, 16, 32 and so on) until a free spot is
				// found. Every try after the radius passes 16 prints a warning.
				while (!found) {
					angle += 22.5;
					if (place_free(x + Monster.lengthdir_x(radius, angle),
							y + Monster.lengthdir_y(radius, angle))) {
						x += Monster.lengthdir_x(radius, angle);
						y += Monster.lengthdir_y(radius, angle);
						found = true;
					}

					if (angle > 359) {
						angle = 0;
						radius *= 2;
					}
					if (radius > 16) {
						System.err.println("WARNING: " + getClass() + " DESTUCK C=" + radius);
					}
				}
				phs = 11;
				alarm[3] = 32;
				// The dog then walks to the mirror of its x. For example, x 100 in a 640-wide room
				// gives goalx 540.
				goalx = Monster.room_width() - x;
				hspeed = 0;
				vspeed = 0;
			}
		} else if (other instanceof Deathdog) {
			// While chasing, a dog that has stepped toward another dog lying in the direction of
			// its goal undoes its horizontal move.
			if (phs == 0) {
				if (x < other.x && goalx > x) {
					x = xprevious;
				}
				if (x > other.x && goalx < x) {
					x = xprevious;
				}
			}
		} else {
			super.collide(other);
		}
	}
}
