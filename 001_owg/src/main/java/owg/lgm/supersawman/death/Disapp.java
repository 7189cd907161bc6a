/*
 * Fades out an explosion sprite by 0.05 alpha per step and destroys it once alpha falls below 0.1.
 */
package owg.lgm.supersawman.death;

import owg.lgm.core.Entity;

public class Disapp extends Entity {
	public Disapp(double x, double y) {
		this(x, y, 0, false, false, true, "mogenexplosion", null);
	}
	
	public Disapp(double x, double y, int depth, boolean persistent, boolean solid,
			boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void stepImpl() {
		// The check runs before the decrement, so starting at alpha 1 it is destroyed after about
		// 20 steps.
		if(image_alpha < 0.1) {
			this.destroy();
		}
		image_alpha+=-0.05;
	}
}
