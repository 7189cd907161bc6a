/*
 * A mirrored pipe: image_xscale -1 flips it, and it emits EvilsmokeR 37 px to its right each step
 * while alive. It flips between frames 0 and 1 every 15 steps through alarm 0. It grays once below
 * 25 life. Below 0 it destroys itself and leaves a DeadpipeR. Unlike Evilpipe, its death touches
 * no Killit.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.bulet.EvilsmokeR;
import owg.lgm.supersawman.death.DeadpipeR;

public class EvilpipeR extends Enemycounter {
	// Data
	public int phs;

	public EvilpipeR(double x, double y) {
		this(x, y, 0, false, false, true, "facpipeL", null);
	}

	public EvilpipeR(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		life = 50;
		phs = 0;
		image_index = 0;
		image_speed = 0;
		// The toggle re-arms itself every 15 steps in alarmTriggered, so it runs for the pipe's
		// whole life.
		alarm[0] = 15;
		image_angle = 0;
		image_xscale = -1;
		image_yscale = 1;
	}

	@Override
	public void stepImpl() {
		if (phs > -1) {
			// The smoke offset is the mirror of Evilpipe's -37, matching the flipped sprite.
			new EvilsmokeR(x + 37, y + 4);
		}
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
			image_index = 2;
			image_speed = 0;
			Monster.sound_play("carcrashsound1");
			destroy();
			new DeadpipeR(x + 0, y + 0);

			phs = -1;
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			alarm[0] = 15;
			// With image_speed held at 0, this swap between frames 0 and 1 is the pipe's only
			// animation.
			image_index = 1 - image_index;
			image_speed = 0;
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}
}
