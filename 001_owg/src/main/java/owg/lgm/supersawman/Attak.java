/*
 * Short-lived visible entity using the "atak" sprite. Creation arms alarm 0 at 45, and when that
 * alarm fires the entity destroys itself. Any other alarm is passed to the base class.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;

public class Attak extends Entity
{
	public Attak(double _x, double _y)
	{
		this(_x,_y,0,false,false,true,"atak",null);
	}
	
	public Attak(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override
	public void createImpl()
	{
		alarm[0] = 45;
	}
	
	@Override
	public void alarmTriggered(int n) {
		switch (n) {
			case 0: destroy(); break;
			default:
				super.alarmTriggered(n);
		}
	}
}
