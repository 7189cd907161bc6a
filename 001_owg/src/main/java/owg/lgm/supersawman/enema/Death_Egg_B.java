/*
 * Runs a rolling egg boss with 850 life: alarms 0 to 4 each spin it up, show a warning sign, then
 * release the stored spin as a dash, a jump or both. Each alarm arms the next, and alarm 4 arms
 * alarm 0, so the five patterns loop. The step adds spsp into facespeed and facespeed into face,
 * which is the drawn angle. It pulls the egg down to a floor that depends on its tilt, and turns
 * spin into velocity on landing while a release is pending. Below 320 life it shifts frames once,
 * together with its mask object. Below 0 life the end step runs an explosion countdown before
 * spawning the escape object.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.ExplosionMogen;
import owg.lgm.supersawman.Knuxomgsign;
import owg.lgm.supersawman.ObjectCLANK;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.Smoke;
import owg.lgm.supersawman.accessories.SuperSawmanScripts;
import owg.lgm.supersawman.death.Disapp;
import owg.lgm.supersawman.death.ObjectD_Escape;
import owg.util.Calc;

public class Death_Egg_B extends Enemycounter {

	public Death_Egg_B(double x, double y) {
		this(x, y, -20, false, false, true, "Death_EggMogus", null);
	}

	public Death_Egg_B(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	
	/**
	 * phs is the pattern phase: 0 idle, 1 spinning up, 2 warned, 10 homing jump, 11 released (the
	 * next step turns 11 back into 0). jump and dash are pending-release flags, and boeg marks the
	 * one-time low-life switch.
	 */
	public int phs, jump, dash, boeg;
	/**
	 * spsp is added to facespeed every step, so 0.25 held through the 90-step wind-up of alarm 0
	 * builds a spin of about 22.5 degrees per step.
	 */
	public double facespeed, face, spsp;
	
	@Override
	public void createImpl() {
		life = 850;
		image_speed = 0;
		image_index = 0;
		facespeed = 0;
		face = 0;
		alarm[0] = 30;
		// The mask object is later looked up by class, both for the frame switch and on death.
		new D_E_B_addmask(x + 0, y + 0);
		jump = 0;
		dash = 0;
		boeg = 0;
		phs = 0;
		spsp = 0;
	}

	private boolean rollSnd = false;

	@Override
	public void stepImpl() {
		if (phs == 11) {
			phs = 0;
		}
		Sawman sawman = instance(Sawman.class);
		// During a homing jump each branch damps hspeed by 1.2 and pushes it 0.7 toward the
		// player; within 32 pixels of the player both branches apply, so the pushes cancel and
		// only damping remains.
		if (phs == 10 && instance_exists(Sawman.class)) {
			if (x > sawman.x - 32) {
				hspeed = hspeed / 1.2 - .7;
			}
			if (x < sawman.x + 32) {
				hspeed = hspeed / 1.2 + .7;
			}
		}
		face += facespeed;
		facespeed += spsp;
		image_angle = face;
		if (instance_exists(Sawman.class)) {
			// Lowest allowed y, depends on how far the egg is tilted
			double ymin = (sawman.ystart - 37 - 54
					* Math.abs(Math.sin(Calc.toRad(image_angle))));
			if (y < ymin) {
				vspeed += 0.5;
			} else {
				// A landing faster than 2 clanks and ends a homing jump back to idle.
				if (vspeed > 2) {
					Monster.sound_play("clanksoundaz");
					instance_create(x, sawman.ystart, ObjectCLANK.class);
					if (phs == 10) {
						phs = 0;
					}
				}
				vspeed = 0;
				y = ymin;
				if (jump == 1 || dash == 1) {
					int no;
					// Release is held back while face is near a diagonal: 45 or 225 when spinning
					// positive, 135 or 315 when negative. The window widens by the spin rate on
					// each side.
					if (facespeed > 0) {
						no = 1;
						if (face > 44 - Math.abs(facespeed)
								&& face < 46 + Math.abs(facespeed))
							no = 0;
						if (face > 224 - Math.abs(facespeed)
								&& face < 226 + Math.abs(facespeed))
							no = 0;
					} else {
						no = 1;
						if (face < 136 + Math.abs(facespeed)
								&& face > 134 - Math.abs(facespeed))
							no = 0;
						if (face < 316 + Math.abs(facespeed)
								&& face > 314 - Math.abs(facespeed))
							no = 0;
					}
					if (no == 1) {
						if (jump == 1) {
							// Spin becomes velocity at 94 percent, and a dash goes against the
							// spin's sign. For example, the 22.5 spin of alarm 0 gives an hspeed
							// of about -21.2, toward the arrow on the left.
							vspeed = -Math.abs(facespeed * 0.94);
						}
						if (dash == 1) {
							hspeed = -facespeed * 0.94;
						}
						jump = 0;
						dash = 0;
						Monster.sound_play("explosionsound1", false);
					}
				}
			}
		}
		// At either room edge both travel and spin are reversed, so the roll matches the bounce.
		if (x < 1 && hspeed < 0) {
			facespeed = -facespeed;
			hspeed = -hspeed;
		}
		if (x > 639 && hspeed > 0) {
			facespeed = -facespeed;
			hspeed = -hspeed;
		}
		// boeg stops this from repeating, and the +2 frame shift is applied to the mask as well so
		// the two stay matched.
		if (life < 320 && boeg == 0) {
			SuperSawmanScripts.createDisapp(this);
			Disapp i = instance_create(x, y, Disapp.class);
			i.sprite = Monster.sprite_get("evilsign");
			i.setDepth(-30);
			i.image_speed = image_speed;
			i.setVisible(isVisible());
			i.image_alpha = image_alpha;
			i.image_index = image_index;
			i.image_blend = image_blend;
			i.image_xscale = image_xscale;
			i.image_yscale = image_yscale;
			image_index += 2;
			instance(D_E_B_addmask.class).image_index += 2;
			Monster.sound_play("thundersound1");
			boeg = 1;
		}
		if (Math.abs(facespeed) > 7) {
			new Smoke(x + 0, y + 0);
		}
		// rollSnd records whether the loop is playing, so the loop starts or stops only when
		// facespeed crosses 3, not on every step.
		if (facespeed > 3) {
			if (!rollSnd) {
				Monster.sound_loop("DeathRolling");
				rollSnd = true;
			}
		} else {
			if (rollSnd) {
				Monster.sound_stop("DeathRolling");
				rollSnd = false;
			}
		}
	}

	@Override
	public void endStepImpl() {
		// Once life is negative it keeps dropping by one per step. After about 60 steps the escape
		// object appears 54 pixels behind the facing direction, its y held no lower than its
		// ygoal.
		if (life < 0) {
			life += -1;
			new ExplosionMogen(x + -64 + Calc.random(128), y + -64
					+ Calc.random(128));
			if (life < -60) {
				ObjectD_Escape i = instance_create(x
						- Monster.lengthdir_x(54, face), y
						- Monster.lengthdir_y(54, face), ObjectD_Escape.class);
				i.ygoal = instance(Sawman.class).ystart - 49;
				if (i.y > i.ygoal) {
					i.y = i.ygoal;
				}
				instance(D_E_B_addmask.class).destroy();
				destroy();
			}
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		// phs is tested from 2 down to 0, so a value written by one branch is not picked up by a
		// later branch in the same call, and each firing advances exactly one phase.
		switch(alarmIndex) {
		case 0:
		if (phs == 2) {
			phs = 11;
			dash = 1;
			alarm[1] = 100;
		}
		if (phs == 1) {
			SuperSawmanScripts.createDisapp(this);
			Disapp i = instance_create(x - 100, y, Disapp.class);
			i.sprite = Monster.sprite_get("ArrowDash");
			i.image_angle = 180;
			i.setDepth(-30);
			i.image_speed = image_speed;
			i.setVisible(isVisible());
			i.image_alpha = image_alpha;
			i.image_index = image_index;
			i.image_blend = image_blend;
			i.image_xscale = image_xscale;
			i.image_yscale = image_yscale;
			phs = 2;
			Monster.sound_play("spinsound");
			spsp = 0;
			alarm[0] = 30;
		}
		if (phs == 0) {
			spsp = 0.25;
			hspeed = 0;
			vspeed = 0;
			facespeed = 0;
			phs = 1;
			alarm[0] = 90;
		}
			break;
		case 1:
		if (phs == 2) {
			phs = 11;
			dash = 1;
			alarm[2] = 100;
		}
		if (phs == 1) {
			SuperSawmanScripts.createDisapp(this);
			Disapp i = instance_create(x + 100, y, Disapp.class);
			i.sprite = Monster.sprite_get("ArrowDash");
			i.image_angle = 0;
			i.setDepth(-30);
			i.image_speed = image_speed;
			i.setVisible(isVisible());
			i.image_alpha = image_alpha;
			i.image_index = image_index;
			i.image_blend = image_blend;
			i.image_xscale = image_xscale;
			i.image_yscale = image_yscale;
			phs = 2;
			Monster.sound_play("spinsound");
			spsp = 0;
			alarm[1] = 30;
		}
		if (phs == 0) {
			spsp = -0.25;
			facespeed = 0;
			hspeed = 0;
			vspeed = 0;
			phs = 1;
			alarm[1] = 90;
		}
			break;
		// Alarm 2 is the jump: spsp -1 held for 60 steps gives a spin near -60, so the launch
		// vspeed is about -56. phs 10 keeps the egg homing until it lands hard.
		case 2:
		if (phs == 2) {
			phs = 10;
			jump = 1;
			alarm[3] = 300;
		}
		if (phs == 1) {
			phs = 2;
			new Knuxomgsign(x + 0, y + 0);
			Monster.sound_play("spinsound");
			spsp = 0;
			alarm[2] = 15;
		}
		if (phs == 0) {
			spsp = -1;
			facespeed = 0;
			hspeed = 0;
			vspeed = 0;
			phs = 1;
			alarm[2] = 60;
		}
			break;
		case 3:
		if (phs == 2) {
			phs = 11;
			dash = 1;
			jump = 1;
			alarm[4] = 100;
		}
		if (phs == 1) {
			SuperSawmanScripts.createDisapp(this);
			Disapp i = instance_create(x - 100, y, Disapp.class);
			i.sprite = Monster.sprite_get("ArrowDash");
			i.image_angle = 135;
			i.setDepth(-30);
			i.image_speed = image_speed;
			i.setVisible(isVisible());
			i.image_alpha = image_alpha;
			i.image_index = image_index;
			i.image_blend = image_blend;
			i.image_xscale = image_xscale;
			i.image_yscale = image_yscale;
			phs = 2;
			Monster.sound_play("spinsound");
			spsp = 0;
			alarm[3] = 30;
		}
		if (phs == 0) {
			spsp = 0.25;
			hspeed = 0;
			vspeed = 0;
			facespeed = 0;
			phs = 1;
			alarm[3] = 75;
		}
			break;
		// This release arms alarm 0, closing the loop of five patterns.
		case 4:
		if (phs == 2) {
			phs = 11;
			dash = 1;
			jump = 1;
			alarm[0] = 100;
		}
		if (phs == 1) {
			SuperSawmanScripts.createDisapp(this);
			Disapp i = instance_create(x + 100, y, Disapp.class);
			i.sprite = Monster.sprite_get("ArrowDash");
			i.image_angle = 45;
			i.setDepth(-30);
			i.image_speed = image_speed;
			i.setVisible(isVisible());
			i.image_alpha = image_alpha;
			i.image_index = image_index;
			i.image_blend = image_blend;
			i.image_xscale = image_xscale;
			i.image_yscale = image_yscale;
			phs = 2;
			Monster.sound_play("spinsound");
			spsp = 0;
			alarm[4] = 30;
		}
		if (phs == 0) {
			spsp = -0.25;
			facespeed = 0;
			hspeed = 0;
			vspeed = 0;
			phs = 1;
			alarm[4] = 75;
		}
			break;
		default: super.alarmTriggered(alarmIndex);
		}
	}

}
