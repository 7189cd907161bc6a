/*
 * Half-transparent flame that moves at speed 8 in a random direction and turns in a tightening
 * spiral. Each step it leaves an Explosion at its position, which removes itself later, and the
 * flame is destroyed on leaving the room.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.util.Calc;

public class Flamesnake extends Entity
{
	/**
	 * Degrees turned per step; the sign, picked at random at creation, sets which way it turns.
	 */
	public double spiral;
	
	public Flamesnake(double _x, double _y)
	{
		this(_x,_y,0,false,false,true,"sprFLAMESzomg",null);
	}
	public Flamesnake(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		image_alpha = 0.5;
		motion_set(Calc.random(360.0), 8.0);
		if (Math.random() < 0.5) {
			spiral = 10.0;
		} else {
			spiral = -10.0;
		}
	}
	
	@Override public void stepImpl() {
		// The turn rate shrinks by 0.2 per step toward ±1. Starting from 10, about 45 steps bring
		// it to 1, and the turn then stays near that value.
		if (spiral > 1.0) spiral += -0.2;
		if (spiral < -1.0) spiral += 0.2;
		setDirection(direction() + spiral);
		// A new Explosion is created every step, so the path leaves a trail of explosions, each
		// with its own sound.
		new Explosion(x + 0.0, y + 0.0);
	}
	
	
	@Override public void outsideRoom() {
		destroy();
	}
}
