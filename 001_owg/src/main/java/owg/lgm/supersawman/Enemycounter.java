/*
 * Visible entity without a sprite that exposes a public life value, which starts at 0.0; it has no
 * behaviour of its own.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;

public class Enemycounter extends Entity
{
	public double life;

	public Enemycounter(double _x, double _y)
	{
		// Calls super directly, not this(...), but it passes the same kind of defaults as the
		// other constructor would.
		super(_x,_y,0,false,false,true,null,null);
	}

	public Enemycounter(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
}
