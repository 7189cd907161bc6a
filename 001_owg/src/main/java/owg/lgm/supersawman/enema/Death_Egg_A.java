/*
 * A boss that rolls in from the right, settles, then alternates two attack phases. phs -1 is the
 * roll, 0 the pause after settling, 1 firing Truk_Projectile and 2 firing EvilLaser; alarms 1 and
 * 2 swap phases 1 and 2 every 120 steps. Alarms 3 and 4 run from creation and re-arm themselves,
 * fire only in their own phase, and speed up once life drops below 200. On death it leaves an
 * ObjectD_Escape aimed at its starting y.
 */
package owg.lgm.supersawman.enema;

import audio.Audio;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Biglisht;
import owg.lgm.supersawman.Burnobject;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.bulet.EvilLaser;
import owg.lgm.supersawman.bulet.Truk_Projectile;
import owg.lgm.supersawman.death.ObjectD_Escape;
import owg.util.Calc;

public class Death_Egg_A extends Enemycounter {

	public Death_Egg_A(double x, double y) {
		this(x, y, -20, false, false, true, "Death_EggRolling", "Death_EggRolling");
	}

	public Death_Egg_A(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		life = 640.0D;
		mogus = 0;
		phs = -1;
		x += 180.0D;
		y += 0.0D;
		alarm[0] = 60;
		image_angle = 270.0D;
		// Alarms 3 and 4 tick from the start, even during the roll, but act only in phases 1 and
		// 2.
		alarm[3] = 10;
		alarm[4] = 45;
	}

	@Override
	public void stepImpl() {
		if (phs == 1) {
			if (image_index == 2.0D) {
				image_index = 3.0D;
			} else {
				image_index = 2.0D;
			}
		}

		// Rolling left turns it 3.44 degrees per step, e.g. from 270 past 360 in 27 steps, which
		// wraps to 2.88.
		if (hspeed < 0.0D) {
			image_angle += 3.44D;
		}

		if (hspeed > 0.0D) {
			image_angle += -3.44D;
		}

		if (image_angle > 360.0D) {
			image_angle += -360.0D;
		}

		// Settles only on a step where the angle is under 5, which after the wrap happens about
		// once per turn of roughly 105 steps, and only once x is below 512.
		if ((phs == -1) && image_angle < 5.0D && x < 512.0D) {
			image_angle = 0.0D;
			alarm[1] = 60;
			sprite = Monster.sprite_get("Death_EggHema1");
			image_index = 0.0D;
			image_speed = 0.0D;
			new Burnobject(48.0D, 0.0D);
			Monster.sound_play("damagesound2");
			Monster.sound_stop("DeathRolling");
			hspeed = 0.0D;
			Monster.sound_play("clanksoundaz");
			phs = 0;
			SuperSawmanGlobals.global.music = "finalmusic.mid";
			// The track starts only if it is not already playing.
			if (!Audio.isMusicPlaying(SuperSawmanGlobals.global.music)) {
				Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, SuperSawmanGlobals.global.music);
			}
		}
	}

	@Override
	public void endStepImpl() {
		if (life < 0.0D) {
			ObjectD_Escape objEscape = instance_create(x, y, ObjectD_Escape.class);
			objEscape.ygoal = ystart;
			destroy();
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			Monster.sound_loop("DeathRolling");
			hspeed = -3.0D;
			break;
		case 1:
			phs = 1;
			alarm[2] = 120;
			break;
		case 2:
			phs = 2;
			alarm[1] = 120;
			break;
		case 3:
			if (life < 200.0D) {
				alarm[3] = 6;
			} else {
				alarm[3] = 10;
			}
			// In phase 1 a projectile fires every 10 steps (6 below 200 life), and alarm 5 resets
			// mogus and the frame 4 steps later.
			if (phs == 1) {
				new Truk_Projectile(x + 40.0D, y + -32.0D);
				alarm[5] = 4;
				mogus = 1;
			}
			break;
		case 4:
			if (phs == 2) {
				alarm[5] = 10;
				new EvilLaser(x + 0.0D, y + 10.0D + Calc.random(16.0D));
				new Biglisht(x + 0.0D, y + 0.0D);
				image_index = 1.0D;
			}
			if (life < 200.0D) {
				alarm[4] = 38;
			} else {
				alarm[4] = 65;
			}
			break;
		case 5:
			mogus = 0;
			image_index = 0.0D;
			break;
		default:
			super.alarmTriggered(alarmIndex);
			return;
		}
	}
	
	public int mogus;
	public int phs;
}
