/*
 * Leaves a static pipe wreck that shows frame 2 with animation stopped and adds 2 to the score
 * when created.
 */
package owg.lgm.supersawman.death;

import owg.lgm.core.Entity;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class Deadpipe extends Entity {
	public Deadpipe(double x, double y) {
		this(x, y, 0, false, false, true, "facpipeL", null);
	}
	
	public Deadpipe(double x, double y, int depth, boolean persistent, boolean solid,
			boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		image_index = 2;
		image_speed = 0;
		SuperSawmanGlobals.global.score+=2;
	}
}
