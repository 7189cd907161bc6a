/*
 * A flame billboard drawn with additive blending, placed at a random spot in 960 by 1280 whatever
 * position it was constructed with. It faces the current eye each step. Once alarm 0 fires, phs
 * becomes 1 and size is divided by 1.1 every step until it falls under 0.3 and the flame destroys
 * itself.
 */
package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.Calc;

public class ObjFlamesPvj3d extends Entity {
	public double size, dir;
	public double z;
	public int phs;

	public ObjFlamesPvj3d(double _x, double _y) {
		this(_x, _y, 0, false, false, true, "FlamesSPR", "FlowMask");
	}

	public ObjFlamesPvj3d(double _x, double _y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(_x, _y, depth, persistent, solid, visible, sprite, mask);
	}

	public void createImpl() {
		size = 8 + Calc.random(8);
		image_speed = 0.3 + Calc.random(0.5);
		dir = 0;
		x = Calc.random(960);
		y = Calc.random(1280);
		z = Calc.random(64);
		phs = 0;
	}

	public void stepImpl() {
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
		if (phs == 1)
			size /= 1.1;
		if (size < 0.3)
			this.destroy();
	}

	public void render() {
		// Blending goes back to normal after the wall so later drawing is unaffected.
		Monster.draw_set_blend_mode(Monster.bm_add);
		{
			double az = 2 * size;
			double ax = Monster.lengthdir_x(size, dir) * 1.5;
			double ay = Monster.lengthdir_y(size, dir) * 1.5;
			Monster.d3d_draw_wall(x - ax, y - ay, az, x + ax, y + ay, 0, sprite, (int) image_index, 1, 1);
		}
		Monster.draw_set_blend_mode(Monster.bm_normal);
	}

	public void alarmTriggered(int num) {
		switch (num) {

			case 0:
				// The sound plays with about a 1 in 19 chance per flame.
				if (Math.floor(Calc.random(19)) == 0)
					Monster.sound_play("sndOutlet");
				phs = 1;
				break;
			default:
				super.alarmTriggered(num);
				break;
		}
	}
}
