/*
 * Emits a smoke puff that shoots downward at 10, is pulled back up by gravity 0.2, is slowed by
 * friction 0.1 and drifts left by up to 6. It disappears when its animation finishes.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.util.Calc;

//========================================

public class Evilsmoke extends Entity {
  //========================================
  public Evilsmoke(double _x, double _y) {
    // Calls super directly rather than this(...), passing the same defaults that the full
    // constructor would receive.
    super(_x, _y, 0, false, false, true, "Evilsmog", null);
  }

  //----------------
  public Evilsmoke(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    vspeed = 0 + (10);
    gravity = 0.2;
    gravity_direction = 90;
    friction = 0.1;
    hspeed = (0 - (Calc.random(0 + (6))));
  }

  //----------------
  @Override
  public void animationEnd() {
    destroy();
  }
}
