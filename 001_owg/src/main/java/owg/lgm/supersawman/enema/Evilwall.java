/*
 * A brick-wall boss with 200 life. Each step it points its eye at a spot 32 px above the Sawman,
 * and alarm 0 spits an Evilball every 45 steps. Its two arms swing back and forth through dire,
 * which mongis drives up or down. Below 100 life it switches to a broken-wall sprite. Below 0 it
 * adds 18 to the score, clears whatever sits at its lower-right corner, leaves a Bricktear and
 * destroys itself. render stacks the arms, body and eye as separate rotated sprites.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Bricktear;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.bulet.Evilball;

public class Evilwall extends Enemycounter {
	// "phase"
	public int phs;
	/**
	 * Swing direction flag: 0 makes dire grow and 1 makes it shrink.
	 */
	public int mongis;
	public double angula;
	public double dire;

	public Evilwall(double x, double y) {
		this(x, y, -3, false, false, true, "brickwall", null);
	}

	public Evilwall(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		Sawman sawman = instance(Sawman.class);
		life = 200;
		phs = 0;
		// Sawman must already exist when the wall is created, since its position is read with no
		// null check.
		angula = Monster.point_direction(x, y, sawman.x, sawman.y - 32);
		alarm[0] = 45;
		dire = 0;
		mongis = 1;
		x = x + -3;
	}

	@Override
	public void stepImpl() {
		Sawman sawman = instance(Sawman.class);

		// Target sawman
		angula = Monster.point_direction(x, y, sawman.x, sawman.y - 32);

		// Break when badly hurt
		if (life < 100 && phs == 0) {
			// Setting phs 1 makes the sprite change and sound happen only once.
			phs = 1;
			sprite = Monster.sprite_get("brokewall");
			image_index = 0;
			image_speed = 0;
			Monster.sound_play("carcrashsound1");
		}

		// Destroy self if no life
		if (life < 0) {
			destroy();
			SuperSawmanGlobals.global.score += 18;
			position_destroy(x + 63, y + 63);
			new Bricktear(x + -2, y + 14);
		}

		// Yrotate
		if (mongis == 0) {
			// The flag is tested after each 2-step change, so dire overshoots to 12 or -12.
			// Starting at 0 with mongis 1, it goes 0, -2, … -12, then climbs to 12, and so on.
			dire = dire + 2;
			if (dire > 10) {
				mongis = 1;
			}
		} else {
			dire = dire + -2;
			if (dire < -10) {
				mongis = 0;
			}
		}
	}

	@Override
	public void render() {
		// Drawing order, back to front: one arm at 180-dire, the body, the eye turned to angula,
		// and the other arm at 180+dire. This mirrors the two arms about the horizontal.
		Monster.draw_sprite_ext(Monster.sprite_get("wallarms"), image_index, x, y, image_xscale, image_yscale, 180 - dire, image_blend, image_alpha);
		Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
		Monster.draw_sprite_ext(Monster.sprite_get("evileye"), image_index, x, y, image_xscale, image_yscale, angula, image_blend, image_alpha);
		Monster.draw_sprite_ext(Monster.sprite_get("wallarms"), image_index, x, y, image_xscale, image_yscale, 180 + dire, image_blend, image_alpha);
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			// Re-arming before spawning keeps a steady 45-step firing period.
			alarm[0] = 45;
			new Evilball(x + -32, y + 0);
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}
}
