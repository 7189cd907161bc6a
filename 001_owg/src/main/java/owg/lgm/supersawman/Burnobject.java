/*
 * Builds a wobbling screen effect from 8 horizontal view strips. Each step, the strips inherit x
 * offsets from the strip above, so each one shows the entity's x from a few steps earlier. Strip
 * heights also stretch with how far the entity has dropped below its start y. The entity springs
 * back toward its start point, and creation reveals every BURNflames instance.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;

public class Burnobject extends Entity
{
	/**
	 * Largest drop below ystart seen so far. It starts at 1, so the height formula never divides
	 * by zero.
	 */
	double xmax;
	
	public Burnobject(double _x, double _y)
	{
		this(_x,_y,-9999999,false,false,false,null,null);
	}
	
	public Burnobject(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		for (int i = 0;i < 8;i++) {
			Monster.view(i).visible = true;
			// With 480 split into 8 strips of 60, strip i starts at i*60; for example, strip 3
			// starts at 180.
			Monster.view(i).yview = i * 480 / 8;
			Monster.view(i).hview = 60;
			Monster.view(i).hport = 60;
			Monster.view(i).yport = i * 480 / 8;
		}
		hspeed = 2.0;
		vspeed = -1.5;
		xmax = 1.0;
		for (BURNflames f: instances(BURNflames.class))
		{		
			f.setVisible(true);
		}
	}
	
	
	@Override public void stepImpl() {
		// The loop runs from the bottom up, so each strip copies the previous step's value before
		// it is overwritten, creating a one-step delay per strip.
		for (int i = 7;i > 0;i--) {
			Monster.view(i).xview = Monster.view(i - 1).xview;
		}
		Monster.view(0).xview = (int)x;
		if (y - ystart > xmax) xmax = y - ystart;
		for (int i = 0;i < 7;i++) {
			Monster.view(i).hview = Monster.view(i + 1).hview;
			Monster.view(i).yview = Monster.view(i + 1).yview - Monster.view(i).hview;
		}
		
		// Example: a drop of 5 with xmax of 5 gives 60*(1+5/50)=66. Strip 7 is anchored to the
		// bottom so that it ends at 480.
		Monster.view(7).hview = (int)(60.0 * (1.0 + (y - ystart) / (xmax * 10.0)));
		Monster.view(7).yview = 480-Monster.view(7).hview;
		// Speed is pushed back toward the start point, 0.3 per step horizontally and 0.4
		// vertically, so the entity oscillates around it.
		if (x > xstart) {
			hspeed += -0.3;
		} else {
			hspeed += 0.3;
		}
		if (y > ystart) {
			vspeed += -0.4;
		} else {
			vspeed += 0.4;
		}
	}

}
