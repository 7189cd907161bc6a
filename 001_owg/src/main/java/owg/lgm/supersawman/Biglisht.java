/*
 * Expanding circle flash that plays a sound when created. Its radius doubles each step, and the
 * entity is destroyed once the radius passes 640.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;

public class Biglisht extends Entity
{
	double r;
	
	public Biglisht(double _x, double _y)
	{
		this(_x,_y,0,false,false,true,null,null);
	}
	
	public Biglisht(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		// Starting at 1, doubling gives 2, 4, … 512, then 1024, which exceeds 640 on the tenth
		// step.
		r = 1.0;
		Monster.sound_play("throwsound1");
	}
	
	@Override public void stepImpl() {
		r *= 2;
		if (r > 640.0) destroy();
	}
	
	
	@Override
	public void render() {
		Monster.draw_set_blend_mode(Monster.bm_add);
		// The centre grey falls with the radius: at r=1 it is (int)(255-0.4)=254, and at r=512 it
		// is 51. The edge stays red.
		Monster.draw_circle_color(x,y,r,Monster.make_color_rgb((int)(255.0-255.0*r/640.0),(int)(255.0-255.0*r/640.0),(int)(255.0-255.0*r/640.0)),Monster.c_red,false);
		Monster.draw_set_blend_mode(Monster.bm_normal);
	}
}
