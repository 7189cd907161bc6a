/*
 * Animates the chainsaw being thrown to the player. It rises, falls under constant gravity and
 * slides sideways from its start toward the Sawman. Once it drops below the Sawman while falling,
 * it sets the global goat flag that Sawarm needs before super mode. It then shows a pickup message
 * and waits for a key.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class SawThrow extends Entity {
	double boeg;

	public SawThrow(double x, double y) {
		this(x, y, 0, false, false, true, "saw2", null);
	}

	public SawThrow(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}

	@Override
	public void createImpl() {
		image_speed = 0;
		image_angle = 45;
		vspeed = -6;
		boeg = 0;
	}

	@Override
	public void stepImpl() {
		vspeed += 0.14;
		if (y > instance(Sawman.class).y && vspeed > 0) {

			// The goat flag set here is what Sawarm.handle checks before it allows the super mode
			// toggle.
			SuperSawmanGlobals.global.goat = 1;
			Monster.sound_play("swordsound1");
			destroy();
			Monster.draw_set_color(Monster.c_black);
			Monster.draw_rectangle(160, 200, 480, 280, false);
			Monster.draw_set_color(Monster.c_white);
			Monster.draw_rectangle(160, 200, 480, 280, true);
			Monster.font().draw_set_font(null);
			Monster.font().draw_set_halign(Monster.fa_center);
			Monster.draw_set_color(16777215);
			Monster.font().draw_text_transformed( 320, 215,
					"Got chainsaw! Press shift or space \n" + "to use. Drains points.\n        (press enter)", 1,
					1, 5);

			// show text
			Game.game.roomManager.refreshScreen();

			// Blocks here in waitUntilKey. The refreshScreen call above makes the box drawn just
			// before it visible while the game waits.
			Game.game.in.waitUntilKey(33, 10000, (short) 13);

		}
		// boeg maps vspeed from -6..6 to 0..1. For example, at vspeed 0 boeg is 0.5 and x lies
		// midway between xstart and Sawman.x. Climbing from -6 to 6 at 0.14 per step takes about
		// 86 steps.
		boeg = 0.5 + vspeed / 12;
		x = xstart * (1 - boeg) + (instance(Sawman.class).x) * boeg;
	}

}
