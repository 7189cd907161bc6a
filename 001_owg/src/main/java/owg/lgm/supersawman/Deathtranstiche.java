/*
 * Fade-out overlay drawn at a very low depth with the sprite held in
 * SuperSawmanGlobals.global.hem. It lowers image_alpha by 0.05 per step. Once alpha is no longer
 * positive, it destroys itself and that global sprite and clears both references.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class Deathtranstiche extends Entity
{
	public Deathtranstiche(double _x, double _y)
	{
		this(_x,_y,-99999,false,false,true,null,null);
	}
	
	public Deathtranstiche(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		sprite = SuperSawmanGlobals.global.hem;
	}
	
	@Override public void stepImpl() {
		if (image_alpha > 0.0) {
			image_alpha += -0.05;
		} else {
			{
				destroy();
				SuperSawmanGlobals.global.hem.destroy();
				// The global field and this entity's sprite are both nulled so that nothing keeps
				// pointing at the destroyed sprite.
				SuperSawmanGlobals.global.hem = null;
				sprite = null;
			}
		}
	}
}
