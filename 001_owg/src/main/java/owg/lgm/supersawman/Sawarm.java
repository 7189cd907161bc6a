/*
 * Drives the player's saw arm. Each step it is placed at the end of the Sawman's arm and aimed at
 * the mouse. Mouse input starts and stops its spin, and a key press toggles a powered super mode.
 * The fields supersaw and image_speed together decide the sprite and engine sound, the glow, the
 * score drain in alarm 0, and how much life collide removes. Spin means image_speed > 0, and
 * collide only does damage while the saw spins.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.death.ObjectD_Escape;
import owg.lgm.supersawman.enema.Bussmann;
import owg.lgm.supersawman.enema.D_E_B_addmask;
import owg.lgm.supersawman.enema.Death_Egg_A;
import owg.lgm.supersawman.enema.Death_Egg_B;
import owg.lgm.supersawman.enema.Death_Egg_C;
import owg.lgm.supersawman.enema.Death_Egg_D;
import owg.lgm.supersawman.enema.Deathdog;
import owg.lgm.supersawman.enema.Evilpipe;
import owg.lgm.supersawman.enema.Evilwall;
import owg.lgm.supersawman.enema.Fatbastard;
import owg.lgm.supersawman.enema.Mogen1;
import owg.lgm.supersawman.enema.ObjectKnxHem;
import owg.util.Calc;
import owg.util.data.UnorderedPair;

public class Sawarm extends Entity implements InListener {

	static {	
        Game.game.collisions.add(new UnorderedPair<>(
            Sawarm.class, Deathdog.class));
        Game.game.collisions.add(new UnorderedPair<>(
            Sawarm.class, Enemycounter.class));
        Game.game.collisions.add(new UnorderedPair<>(
            Sawarm.class, Fatbastard.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, Evilpipe.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, Evilwall.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, Mogen1.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, Bussmann.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, ObjectKnxHem.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, Death_Egg_A.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, ObjectD_Escape.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, Death_Egg_B.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, D_E_B_addmask.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, Death_Egg_C.class));
        Game.game.collisions.add(new UnorderedPair<>(
        		Sawarm.class, Death_Egg_D.class));
    }

	/**
	 * 0 means normal mode and 1 means super mode. handle() flips it with 1 - supersaw, and the
	 * other writes set 0, so only these two values occur.
	 */
	public int supersaw;

	public Sawarm(double x, double y) {
		this(x, y, -21, false, false, true, "saw1", null);
	}

	public Sawarm(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	@Override
	public void createImpl() {
		this.image_speed = 0;
		// Starts the score-drain timer, which alarmTriggered rearms every time it fires.
		this.alarm[0] = 5;
		supersaw = 0;
	}

	@Override
	public void stepImpl() {
        final Sawman sawman = instance(Sawman.class);

        // Puts the saw 40 units along sawman.armdir from a pivot 10 right of and 52 above the
        // Sawman's origin. render draws the arm sprite from nearly the same pivot, at y - 53.
        x = sawman.x + 10 + Monster.lengthdir_x(40, sawman.armdir);
        y = sawman.y - 52 + Monster.lengthdir_y(40, sawman.armdir);
		// The saw sprite faces the mouse on its own, whatever the arm angle is.
		this.image_angle = Monster.point_direction(this.x, this.y,
				Monster.mouse_x(), Monster.mouse_y());
		// Sprite and engine sound are set again every step from supersaw, so code elsewhere only
		// has to change the field. sound_loop is called on each step while super mode is on.
		if (supersaw == 1) {
			this.sprite = Monster.sprite_get("saw2");
			Monster.sound_loop("enginesound4");
		} else {
			this.sprite = Monster.sprite_get("saw1");
			Monster.sound_stop("enginesound4");
		}

	}

	@Override
	public void render() {
		if (supersaw == 1) {
			// Draws an additive glow: a 96-by-96 ellipse whose centre sits 32 units ahead of the
			// saw along image_angle. The blend mode is set back to normal before the sprites are
			// drawn.
			Monster.draw_set_blend_mode(Monster.bm_add);
			Monster.draw_ellipse_color(this.x + -48 + Monster.lengthdir_x(32, this.image_angle), this.y + -48 + Monster.lengthdir_y(32, this.image_angle),
					this.x + 48 + Monster.lengthdir_x(32, this.image_angle), this.y + 48 + Monster.lengthdir_y(32, this.image_angle), 16777215, 0, false);
			Monster.draw_set_blend_mode(Monster.bm_normal);
		}
        final Sawman sawman = instance(Sawman.class);

		Monster.draw_sprite_ext(this.sprite, this.image_index, this.x, this.y,
				this.image_xscale, this.image_yscale, this.image_angle, this.image_blend,
				this.image_alpha);
		// The arm is drawn after the saw, turned by armdir and using the Sawman's blend and alpha
		// but this object's scale.
		Monster.draw_sprite_ext(Monster.sprite_get("sawarm"), 0, sawman.x+10, sawman.y -53, this.image_xscale,
				this.image_yscale, sawman.armdir, sawman.image_blend, sawman.image_alpha);
		
		
		
		// Leaves the draw colour set to green for whatever draws next.
		Monster.draw_set_color(Monster.c_green);
	}

	@Override
	public void alarmTriggered(int index) {
		switch (index) {
		case 0:
			// The alarm is rearmed to 1 first, so while super mode lasts the score drops by 2 on
			// every firing.
			this.alarm[0] = 1;
			for (int u = 0; u < 2; u++) {

				// Example: with score 1, the first pass brings it to 0, which is below 1, so super
				// mode shuts off and the second pass does nothing.
				if (supersaw == 1) {
					SuperSawmanGlobals.global.score--;
					if (SuperSawmanGlobals.global.score < 1) {
						Monster.sound_play("thundersound1");
						new Biglisht(this.x+0, this.y+0);
						supersaw = 0;

						// supersaw was just cleared, so a spinning saw drops to the normal speed
						// of 0.33 and a stopped saw stays at 0.
						if (this.image_speed > 0) {

							if (supersaw == 1) {
								this.image_speed = 1;
							} else {
								this.image_speed = 0.33;
							}

						} else {
							this.image_speed = 0;
						}

					}
				}

			}
			break;

		default:
			super.alarmTriggered(index);
			break;
		}
	}

	@Override
	public void collide(Entity other) {
		// Branches are tested in order, so a class that matches an earlier instanceof never
		// reaches the Enemycounter branch at the end. Branches that hit only do so while the saw
		// spins. They remove 3 life in super mode and 1 otherwise, and spawn debris or blood along
		// with a sound.
		if (other instanceof Deathdog) {
			if (this.image_speed > 0) {
				new Blood(other.x + 0, other.y + -8);
				Monster.sound_play("bloodsound1");
				if (supersaw == 1) {
					((Deathdog) other).life = ((Deathdog) other).life + -3;
				} else {
					((Deathdog) other).life = ((Deathdog) other).life + -1;
				}
			}
		} else if (other instanceof Fatbastard) {
			if (this.image_speed > 0) {
				for (int u = 0; u < 5; u++) {
					new Blood(other.x + -16 + Calc.random(32), other.y + -Calc.random(48));
				}
				Monster.sound_play("bloodsound1");
				if (supersaw == 1) {
					((Fatbastard) other).life = ((Fatbastard) other).life + -3;
				} else {
					((Fatbastard) other).life = ((Fatbastard) other).life + -1;
				}
			}
		} else if (other instanceof Evilpipe) {
			if (this.image_speed > 0) {
				new Smoke(other.x + -32, other.y + -32);
				Monster.sound_play("damagesound1");
				if (supersaw == 1) {
					((Evilpipe) other).life = ((Evilpipe) other).life + -3;
				} else {
					((Evilpipe) other).life = ((Evilpipe) other).life + -1;
				}
			}
		} else if (other instanceof Evilwall) {
			if (this.image_speed > 0) {
				// This brick is placed relative to the saw, not the wall.
				new Brick(this.x + 32, this.y + 32);
				Monster.sound_play("damagesound1");
				if (supersaw == 1) {
					((Evilwall) other).life = ((Evilwall) other).life + -3;
				} else {
					((Evilwall) other).life = ((Evilwall) other).life + -1;
				}
			}
		} else if (other instanceof Mogen1) {
			// Mogen1 can only be hurt while its phs is below 1.
			if (this.image_speed > 0 && ((Mogen1)other).phs < 1) {
				new Brick(other.x + -32 + Math.random() * 64, other.y + -Math.random() * 64);
				Monster.sound_play("damagesound1");
				if (supersaw == 1) {
					((Mogen1) other).life = ((Mogen1) other).life + -3;
				} else {
					((Mogen1) other).life = ((Mogen1) other).life + -1;
				}
			}
		} else if (other instanceof Bussmann) {
			// Bussmann is hurt only at full vertical scale, above 0.99.
			if (this.image_speed > 0 && other.image_yscale > 0.99) {
				new Brick(other.x + -32 + Math.random() * 64, other.y + -Math.random() * 64);
				Monster.sound_play("damagesound1");
				if (supersaw == 1) {
					((Bussmann) other).life = ((Bussmann) other).life + -3;
				} else {
					((Bussmann) other).life = ((Bussmann) other).life + -1;
				}
			}
		} else if (other instanceof ObjectKnxHem) {
			// ObjectKnxHem takes damage only once its phs is positive.
			if (this.image_speed > 0 && ((ObjectKnxHem) other).phs > 0) {
				new Brick(other.x + -32 + Math.random() * 64, other.y + -Math.random() * 64);
				Monster.sound_play("damagesound1");
				if (supersaw == 1) {
					((ObjectKnxHem) other).life = ((ObjectKnxHem) other).life + -3;
				} else {
					((ObjectKnxHem) other).life = ((ObjectKnxHem) other).life + -1;
				}
			}
		} else if (other instanceof Death_Egg_A) {
			// Death_Egg_A takes damage unless its phs is -1 or lower.
			if (this.image_speed > 0 && ((Death_Egg_A)other).phs > -1) {
				new Graydeb(other.x + -40 + Calc.random(80), other.y + -40 + Calc.random(80));
				Monster.sound_play("carcrashsound1");
				if (supersaw == 1) {
					((Death_Egg_A) other).life = ((Death_Egg_A) other).life + -3;
				} else {
					((Death_Egg_A) other).life = ((Death_Egg_A) other).life + -1;
				}
			}
		} else if (other instanceof ObjectD_Escape) {
			// touching the escape object has no effect
		} else if (other instanceof Death_Egg_B) {
			if (this.image_speed > 0) {
				new Graydeb(other.x + -40 + Calc.random(80), other.y + -40 + Calc.random(80));
				Monster.sound_play("carcrashsound1");
				if (supersaw == 1) {
					((Death_Egg_B)other).life = ((Death_Egg_B)other).life + -3;
				} else {
					((Death_Egg_B)other).life = ((Death_Egg_B)other).life + -1;
				}
			}
		} else if (other instanceof D_E_B_addmask) {
			// The add-on mask loses no life itself. Hits are applied to the Death_Egg_B instance
			// returned by instance().
			if (this.image_speed > 0) {
				new Graydeb(other.x + -40 + Calc.random(80), other.y + -40 + Calc.random(80));
				Monster.sound_play("carcrashsound1");
				if (supersaw == 1) {
					instance(Death_Egg_B.class).life += -3;
				} else {
					instance(Death_Egg_B.class).life += -1;
				}
			}
		} else if (other instanceof Death_Egg_C) {
			// Death_Egg_C is hurt while its phs is -1 or its life is above 49. For example, at phs
			// 2 a hit lands at life 50 but not at life 49.
			if (this.image_speed > 0 && (((Death_Egg_C)other).phs == -1 || ((Death_Egg_C)other).life > 49)) {
				new Graydeb(other.x + -40 + Calc.random(80), other.y + -40 + Calc.random(80));
				Monster.sound_play("carcrashsound1");
				if (supersaw == 1) {
					((Death_Egg_C)other).life = ((Death_Egg_C)other).life + -3;
				} else {
					((Death_Egg_C)other).life = ((Death_Egg_C)other).life + -1;
				}
			}
		} else if (other instanceof Death_Egg_D) {
			// Death_Egg_D is hurt only in phs 5. Its sound plays after the damage, while the other
			// branches play it before.
			if (this.image_speed > 0 && ((Death_Egg_D)other).phs == 5) {
				new Graydeb(other.x + -40 + Calc.random(80), other.y + -40 + Calc.random(80));
				if (supersaw == 1) {
					((Death_Egg_D)other).life = ((Death_Egg_D)other).life + -3;
				} else {
					((Death_Egg_D)other).life = ((Death_Egg_D)other).life + -1;
				}
				Monster.sound_play("carcrashsound1");
			}
		} else if (other instanceof Enemycounter) {
			if (this.image_speed > 0) {
				new Blood(other.x + 0, other.y + -24);
				Monster.sound_play("bloodsound1");
				if (supersaw == 1) {
					((Enemycounter)other).life = ((Enemycounter)other).life + -3;
				} else {
					((Enemycounter)other).life = ((Enemycounter)other).life + -1;
				}
			}
		} else {
		    // Any other collision keeps the base behaviour.
		    super.collide(other);
		}
	}

    @Override
    public void handle(InEvent in)
    {
        switch (in.eventType)
        {
        case InEvent.EV_KEY_PRESS:
            switch (in.code)
            {
            // Toggles super mode only while the score is positive and SawThrow has set goat to 1.
            // Each toggle plays a sound and spawns a Biglisht.
            case 15:
            case 32:
                if (SuperSawmanGlobals.global.score > 0 && SuperSawmanGlobals.global.goat == 1) {
                    supersaw = 1 - supersaw;
                    Monster.sound_play("holysound1");
                    new Biglisht(this.x+0, this.y+0);

                    // Keeps the spin state: a spinning saw switches between 1 and 0.33 to match
                    // the new mode, and a stopped saw stays at 0.
                    if (this.image_speed > 0) {

                        if (supersaw == 1) {
                            this.image_speed = 1;
                        } else {
                            this.image_speed = 0.33;
                        }

                    } else {
                        this.image_speed = 0;
                    }

                }
                break;
            default:
                super.handle(in);
            }
            break;
        case InEvent.EV_MOUSE_RELEASE:
            switch (in.code)
            {
            case 1:
                // Releasing stops the spin, which also stops collide from doing damage.
                this.image_speed = 0;
                Monster.sound_stop("sawsound1");
                break;
            default:
                super.handle(in);
            }
            break;
        case InEvent.EV_MOUSE_DOWN:
            switch (in.code)
            {
            case 1:
                // The saw only starts from rest, so repeated down events do not restart the
                // looping sound. The speed is 1 in super mode and 0.33 otherwise.
                if (this.image_speed == 0) {
                    if (supersaw == 1) {
                        this.image_speed = 1;
                    } else {
                        this.image_speed = 0.33;
                    }
                    Monster.sound_loop("sawsound1");
                }
                break;
            default:
                super.handle(in);
            }
            break;
        default:
            super.handle(in);
        }
    }
	

}
