/*
 * Mirrors Deadpipe horizontally; super.createImpl first applies the parent's frame, frozen
 * animation and score.
 */
package owg.lgm.supersawman.death;

public class DeadpipeR extends Deadpipe {
	public DeadpipeR(double x, double y) {
		this(x, y, 0, false, false, true, "facpipeL", null);
	}
	
	public DeadpipeR(double x, double y, int depth, boolean persistent, boolean solid,
			boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		super.createImpl();
		// Resets angle and vertical scale and sets xscale to -1, so only the horizontal flip
		// changes.
		image_angle = 0;
		image_xscale = -1;
		image_yscale = 1;
	}
}
