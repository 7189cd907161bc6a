/*
 * Gray debris particle like Brick but heavier: gravity 0.35, friction 0.15 and up to 12 starting
 * speed. It keeps a random frame with animation stopped, faces its direction of travel, and is
 * destroyed once it leaves the room.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.util.Calc;

public class Graydeb extends Entity
{
	public Graydeb(double _x, double _y)
	{
		this(_x,_y,-21,false,false,true,"DeathEggDeb",null);
	}

	public Graydeb(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		gravity = 0.35;
		gravity_direction = 270.0;
		friction = 0.15;
		motion_set(Calc.random(360.0), Calc.random(12.0));
		image_index = Calc.random(3.0);
		image_speed = 0.0;
	}
	
	
	@Override public void stepImpl() {
		image_angle = direction();
	}
	
	@Override public void outsideRoom() {
		destroy();
	}
}
