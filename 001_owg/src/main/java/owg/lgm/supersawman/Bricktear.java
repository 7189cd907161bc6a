/*
 * Wall-breaking animation. It plays a damage sound on creation, animates slowly at 0.1, and
 * destroys itself when the animation ends.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;

public class Bricktear extends Entity
{
	public Bricktear(double _x, double _y)
	{
		this(_x,_y,-10,false,false,true,"brokewall",null);
	}
	
	public Bricktear(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		image_speed = 0.1;
		Monster.sound_play("damagesound2");
	}
	
	@Override public void animationEnd() {
		destroy();
	}
}
