/*
 * A decorative particle that starts at a random angle and moves at speed 1 in a random direction
 * at half opacity. It spins 10 degrees a step and speeds up by 10% per step, reaching about 2.6
 * after 10 steps, until it leaves the room and is destroyed.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.util.Calc;

public class Knuxomgsign extends Entity {

	public Knuxomgsign(double x, double y) {
		this(x, y, 4, false, false, true, "spriteomg", null);
	}
	
	public Knuxomgsign(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
			}
	
	@Override
	public void createImpl() {
		image_angle = Calc.random(360);
		motion_set(Calc.random(360),1);
		image_alpha = (0.5);
	}
	
	@Override
	public void stepImpl() {
		image_angle += (10);
		setSpeed(speed() * 1.1);
	}
	
	@Override
	public void outsideRoom() {
		destroy();
	}
}
