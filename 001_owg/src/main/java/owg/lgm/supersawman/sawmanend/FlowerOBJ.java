/*
 * A flower billboard that grows from size 1 toward a random maximum of 8 to 16. Each step it turns
 * to face whichever object is the eye, Environmentobj1 or Alternatecamera, and it sheds pollen at
 * creation and at random after that.
 */
package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.Calc;

public class FlowerOBJ extends Entity {
	public double dir, size, maxsize;

	public FlowerOBJ(double _x, double _y) {
		this(_x, _y, 0, false, false, true, "FlowersSpr", "FlowMask");
	}

	public FlowerOBJ(double _x, double _y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(_x, _y, depth, persistent, solid, visible, spriteName, maskName);
	}

	public void createImpl() {
		size = 1;
		maxsize = 8 + Calc.random(8);
		image_speed = 0;
		image_index = Calc.random(image_number());
		dir = 0;
		// The 20 pollen start at the spawn point, before the relocation below may move the flower.
		for (int i = 0; i < 20; i++)
			new PollenOBJ(x + 0.00000000, y + 0.0);
		// Try to move to a free spot
		for (int i = 0; i < 7 * 7; i++) {
			// Up to 49 random spots are tried; if none is empty, the flower stays at the last one
			// tried.
			if (place_empty(x + 0.00000000, y + 0.0) == true) {

			} else {
				x = Calc.random(960);
				y = Calc.random(1280);
			}
		}
	}

	public void stepImpl() {
		// Growth slows as size rises: 1 becomes 3.5, then about 4.6; the last step may pass
		// maxsize.
		if (size < maxsize)
			size += 5 / (1 + size);
		if (SuperSawmanGlobals.global.camera == 0) {
			{
				Environmentobj1 e = instance(Environmentobj1.class);
				dir = Monster.point_direction(x, y, e.x, e.y) + 90;
			}
		} else {
			{
				Alternatecamera e = instance(Alternatecamera.class);
				dir = Monster.point_direction(x, y, e.x, e.y) + 90;
			}
		}
		// About 1 step in 5 adds one pollen.
		if (Math.floor(Calc.random(5)) == 0)
			new PollenOBJ(x + 0.00000000, y + 0.0);
	}

	public void render() {
		{
			double az = 2 * size;
			double ax = Monster.lengthdir_x(size, dir);
			double ay = Monster.lengthdir_y(size, dir);
			Monster.d3d_draw_wall(x - ax, y - ay, az, x + ax, y + ay, 0, sprite, (int) image_index, 1, 1);
		}
	}
}
