/*
 * Spawns a streak flying in a random direction at speed 8 under friction 0.1. It fades as it slows
 * and is destroyed once its speed drops below 0.1.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.util.Calc;

//========================================

public class Ylineobj extends Entity {
  //========================================
  public Ylineobj(double _x, double _y) {
    this(_x, _y, 0, false, false, true, "Yline", null);
  }

  //----------------
  public Ylineobj(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    motion_set(Calc.random(360), 8);
    friction = 0.1;
    image_angle = direction();
  }

  //----------------
  @Override
  public void stepImpl() {
    double n = speed();
    // Alpha is speed over 8: 1 at launch, 0.5 at speed 4.
    image_alpha = n / 8;
    if (n < 0.1) {
      destroy();
    }
  }
}
