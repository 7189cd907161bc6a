/*
 * One-shot effect. It plays "explosionsound1" when created and destroys itself when its
 * "explosion" animation ends.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;

public class Explosion extends Entity
{
	public Explosion(double _x, double _y)
	{
		this(_x,_y,0,false,false,true,"explosion",null);
	}
	
	public Explosion(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		Monster.sound_play("explosionsound1",false);
	}
	
	@Override public void animationEnd() {
		destroy();
	}
}
