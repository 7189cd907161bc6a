/*
 * Works the same way as Explosion but uses the "mogenexplosion" sprite. It plays its sound once on
 * creation and destroys itself when the animation ends.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;

public class ExplosionMogen extends Entity
{
	public ExplosionMogen(double _x, double _y)
	{
		this(_x,_y,0,false,false,true,"mogenexplosion",null);
	}
	
	public ExplosionMogen(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		Monster.sound_play("explosionsound1",false);
	}
	
	@Override public void animationEnd() {
		destroy();
	}
}
