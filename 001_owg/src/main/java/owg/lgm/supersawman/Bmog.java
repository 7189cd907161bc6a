/*
 * Projectile based on Evilsmoke that is aimed once, at creation, at the Sawman instance. Leaving
 * the room destroys it.
 */
package owg.lgm.supersawman;

import owg.lgm.supersawman.bulet.Evilsmoke;

public class Bmog extends Evilsmoke
{
	public Bmog(double _x, double _y)
	{
		this(_x,_y,-1,false,false,true,"banaanthing",null);
	}
	
	public Bmog(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		Sawman sawman = instance(Sawman.class);
		// It aims 8 above the Sawman's y at speed 3. The direction is not updated afterwards.
		move_towards_point(sawman.x, sawman.y - 8.0, 3.0);
	}
	
	/**
	 * Empty on purpose, so the parent's animation-end handling does not run for this subclass.
	 */
	@Override public void animationEnd() {
	}
	
	@Override public void outsideRoom() {
		destroy();
	}
}
