/*
 * Base class for entities that carry a z height next to their 2D x and y, used here as the eye
 * type.
 */
package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Entity;

public abstract class Obj3DP extends Entity {
	public double z;

	public Obj3DP(double _x, double _y) {
		super(_x, _y, 0, false, false, true, null, null);
	}

	public Obj3DP(double _x, double _y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(_x, _y, depth, persistent, solid, visible, spriteName, maskName);
	}
}
