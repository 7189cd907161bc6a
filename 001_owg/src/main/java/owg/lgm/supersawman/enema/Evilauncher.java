/*
 * A stationary launcher with 50 life that fires an Evilball2 from its own position each time its
 * animation finishes. endStepImpl grays it once life falls below 25. Below 0, it destroys itself
 * and leaves an Explosion 32 px right and down. phs moves 0 → 1 → -1, so each of these effects
 * runs only once.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.bulet.Evilball2;

public class Evilauncher extends Enemycounter {
	// phase
	int phs;

	public Evilauncher(double x, double y) {
		this(x, y, 0, false, false, true, "evilauncher", null);
	}

	public Evilauncher(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
			String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		life = 50;
		phs = 0;
		image_speed = 0.5;
	}

	@Override
	public void endStepImpl() {
		// Darken when badly hurt
		if (life < 25 && phs == 0) {
			// Requiring phs 0 means the sound and gray tint happen only on the step that life
			// first drops below 25.
			image_blend = Monster.c_gray;
			Monster.sound_play("carcrashsound1");
			phs = 1;
		}
		// Destroy self if no life
		if (life < 0 && phs > -1) {
			// Destroyed at once, so this frame and speed change has no lasting visible effect.
			image_index = 2;
			image_speed = 0;
			Monster.sound_play("carcrashsound1");
			destroy();
			new Explosion(x + 32, y + 32);
			phs = -1;
		}
	}

	@Override
	public void animationEnd() {
		Monster.sound_play("damagesound1");
		new Evilball2(x + 0, y + 0);
	}
}
