/*
 * Visible, non-solid scenery using the "brickback" sprite at depth 10; it has no behaviour of its
 * own.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;

public class Brickback extends Entity
{
	public Brickback(double _x, double _y)
	{
		this(_x,_y,10,false,false,true,"brickback",null);
	}
	
	public Brickback(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
}
