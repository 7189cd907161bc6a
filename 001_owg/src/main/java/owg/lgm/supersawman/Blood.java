/*
 * Blood particle that launches in a random direction at up to 6 speed. Gravity of 0.25 pulls it
 * toward 270 degrees and friction of 0.1 slows it. Each step the sprite is rotated to match its
 * direction of motion. Leaving the room destroys it, so particles do not build up.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.util.Calc;

public class Blood extends Entity
{
	public Blood(double _x, double _y)
	{
		this(_x,_y,-1,false,false,true,"blood",null);
	}
	
	public Blood(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		gravity = 0.25;
		gravity_direction = 270.0;
		friction = 0.1;
		motion_set(Calc.random(360.0), Calc.random(6.0));
	}
	
	
	@Override public void stepImpl() {
		image_angle = direction();
	}
	
	@Override public void outsideRoom() {
		destroy();
	}
}
