/*
 * A pipe with 50 life that emits an Evilsmoke 37 px to its left every step while alive. Alarm 0
 * flips it between frames 0 and 1 every 15 steps; image_speed stays 0, so the flip is the only
 * animation. Below 25 life it turns gray once. Below 0 it removes the first Killit instance, if
 * one exists, destroys itself and leaves a Deadpipe.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Killit;
import owg.lgm.supersawman.bulet.Evilsmoke;
import owg.lgm.supersawman.death.Deadpipe;

public class Evilpipe extends Enemycounter {
	// Data
	public int phs;

	public Evilpipe(double _x, double _y) {
		this(_x, _y, 0, false, false, true, "facpipeL", null);
	}

	public Evilpipe(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		life = 50;
		phs = 0;
		image_index = 0;
		image_speed = 0;
		// Starts the 15-step frame toggle, which re-arms itself in alarmTriggered.
		alarm[0] = 15;
	}

	@Override
	public void stepImpl() {
		// Smoke stops once phs is -1, which is only set on death.
		if (phs > -1) {
			new Evilsmoke(x + -37, y + 4);
		}
	}

	@Override
	public void endStepImpl() {
		// Control self...
		if (life < 25 && phs == 0) {
			image_blend = Monster.c_gray;
			Monster.sound_play("carcrashsound1");
			phs = 1;
		}
		// Destroy self if no life
		if (life < 0 && phs > -1) {
			image_index = 2;
			image_speed = 0;
			// Killit is removed only when an instance exists. Without one, the pipe still dies
			// normally.
			Killit killit = instance(Killit.class);
			if (killit != null) {
				killit.destroy();
			}

			Monster.sound_play("carcrashsound1");
			destroy();
			new Deadpipe(x + 0, y + 0);
			phs = -1;
		}
	}

	// Toggles between the two frames
	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			alarm[0] = 15;
			// Flips between frames 0 and 1: starting from 0, it gives 1, then 0, and so on.
			image_index = 1 - image_index;
			image_speed = 0;
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}
}
