/*
 * Ground subtype that only changes the default sprite to "carpet"; it stays solid at depth -2.
 */
package owg.lgm.supersawman;

public class Carpet extends Ground
{
	public Carpet(double _x, double _y)
	{
		this(_x,_y,-2,false,true,true,"carpet",null);
	}
	
	public Carpet(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
}
