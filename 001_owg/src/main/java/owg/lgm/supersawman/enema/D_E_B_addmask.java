/*
 * An overlay that follows the Death_Egg_B instance, copying its position and angle each step and
 * showing a fixed frame 1 of its own sprite there. When the boss's phs is 10 it also draws a
 * translucent arrow. Destroying it creates a MogusDEsecdie. With no Death_Egg_B present it stays
 * where it is and draws nothing.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;

public class D_E_B_addmask extends Entity {

	public D_E_B_addmask(double x, double y) {
		this(x, y, 0, false, false, true, "Death_EggMogus", null);
	}

	public D_E_B_addmask(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		image_index = 1.0D;
		image_speed = 0.0D;
	}

	@Override
	public void destroyImpl() {
		new MogusDEsecdie(x + 0.0D, y + 0.0D);
	}

	@Override
	public void stepImpl() {
		if (instance_exists(Death_Egg_B.class)) {
			Death_Egg_B deb = instance(Death_Egg_B.class);
			x = deb.x;
			y = deb.y;
			image_angle = deb.image_angle;
		}
	}

	@Override
	public void render() {
		if (instance_exists(Death_Egg_B.class)) {
			Death_Egg_B deb = instance(Death_Egg_B.class);
			// Draws from the boss's current coordinates and angle rather than the copies made in
			// stepImpl.
			Monster.draw_sprite_ext(sprite, image_index, deb.x, deb.y, image_xscale, image_yscale, deb.image_angle, image_blend, image_alpha);

			if (deb.phs == 10) {
				// The arrow is drawn at 270 degrees, at the boss's x and this overlay's own
				// starting y, with alpha 0.66.
				Monster.draw_sprite_ext(Monster.sprite_get("ArrowDash"), 0.0D, deb.x, ystart, image_xscale, image_yscale, 270.0D, Monster.c_white, 0.66D);
			}
		}
	}
}
