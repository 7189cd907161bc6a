/*
 * Makes wheel debris fall under 0.3 gravity pointing down (270), with friction. It adds 5 to the
 * score, turns to follow its motion, and is destroyed when it leaves the room.
 */
package owg.lgm.supersawman.death;

import owg.lgm.core.Entity;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class Deadwheels extends Entity {
	public Deadwheels(double x, double y) {
		this(x, y, -10, false, false, true, "wheelparts", null);
	}
	
	public Deadwheels(double x, double y, int depth, boolean persistent, boolean solid,
			boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		gravity = 0.3;
		gravity_direction = 270;
		SuperSawmanGlobals.global.score+=5;
		friction = 0.1;
	}
	@Override
	public void stepImpl() {
		// Ties rotation to motion direction, so the sprite turns as its path bends while falling.
		image_angle=direction()+135;
	}
	@Override
	public void outsideRoom() {
		this.destroy();
	}
}
