/*
 * A mirrored launcher: image_xscale -1 flips it horizontally, and it fires EvilballR from its own
 * position whenever its animation ends. It has 50 life, is grayed with a crash sound once life
 * falls below 25, and is destroyed below 0. It leaves an Explosion 32 px left and 32 px down, the
 * mirror of Evilauncher's offset. phs 0, 1 and -1 keep each effect from repeating.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.bulet.EvilballR;

public class EvilauncherR extends Enemycounter {
	// Data
	public int phs;

	public EvilauncherR(double _x, double _y) {
		this(_x, _y, 0, false, false, true, "evilauncher", null);
	}

	public EvilauncherR(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
			String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		life = 50;
		phs = 0;
		image_speed = 0.5;
		image_angle = 0;
		image_xscale = -1;
		image_yscale = 1;
	}

	@Override
	public void endStepImpl() {
		// Control self...

		// Darken when badly hurt
		if (life < 25 && phs == 0) {
			image_blend = Monster.c_gray;
			Monster.sound_play("carcrashsound1");
			phs = 1;
		}

		// Destroy self if no life
		if (life < 0 && phs > -1) {
			image_speed = 0;
			image_index = 2;
			Monster.sound_play("carcrashsound1");
			destroy();
			new Explosion(x + -32, y + 32);
			// This is set after destroy so that later endStep calls, if any, skip the death
			// branch.
			phs = -1;
		}
	}

	@Override
	public void animationEnd() {
		Monster.sound_play("damagesound1");
		new EvilballR(x + 0, y + 0);
	}
}
