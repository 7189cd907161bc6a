/*
 * Flame entity with a randomized animation rate, drawn additively. The short constructor creates
 * it invisible; Burnobject turns every instance visible.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.util.Calc;

public class BURNflames extends Entity
{
	public BURNflames(double _x, double _y)
	{
		this(_x,_y,100,false,false,false,"sprFLAMESzomg",null);
	}
	
	public BURNflames(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		// The rate is 0.2 plus a random amount up to 0.4, so flames do not animate in step.
		image_speed = 0.2+Calc.random(0.4);
	}
	
	@Override
	public void render() {
		// Additive blending brightens whatever lies beneath. Normal blending is restored
		// afterwards so that later draws are not also additive.
		Monster.draw_set_blend_mode(Monster.bm_add);
		Monster.draw_sprite(Monster.sprite_get("sprFLAMESzomg"), image_index, x + 0.0, y + 0.0);
		Monster.draw_set_blend_mode(Monster.bm_normal);
	}
}
