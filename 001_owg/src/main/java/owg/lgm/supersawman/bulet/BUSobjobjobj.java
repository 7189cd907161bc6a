/*
 * Fires an additive-blended shot from its spawn point at the Sawman with a random angular spread.
 * Each step it sags under a small downward pull, and it is removed when it overlaps a blocking
 * spot or leaves the room. Takwarf and Truk_Projectile extend it but override every one of its
 * methods.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.Sawman;
import owg.util.Calc;

//========================================

public class BUSobjobjobj extends Entity {
  //========================================
  public BUSobjobjobj(double _x, double _y) {
    this(_x, _y, 0, false, false, true, "MB_1_38", null);
  }

  //----------------
  public BUSobjobjobj(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    if (instance_exists(Sawman.class)) {
      Sawman targetInst = instance(Sawman.class);
      // Aims 48 pixels above the Sawman, then shifts by -7 plus Calc.random(14) degrees, so a draw
      // of 7 gives the exact bearing; speed is 6.
      motion_set(Monster.point_direction(x, y, targetInst.x, (targetInst.y - (4 * 12))) - (0 + (7)) + Calc.random((0 - (14))*-1), 0 + (6));
    }
    image_angle = (direction());
  }

  //----------------
  @Override
  public void destroyImpl() {
    new Explosion(x + (0), y + (0));
  }

  //----------------
  @Override
  public void stepImpl() {
    // place_free fails while the shot overlaps a blocking spot at its current position, which
    // calls destroy; vspeed is still raised after that in the same step.
    if (!place_free(x + (0), y + (0))) {
      destroy();
    }
    vspeed = vspeed + (0.05);
  }

  //----------------
  @Override
  public void render() {
    Monster.draw_set_blend_mode(Monster.bm_add);
    Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
    Monster.draw_set_blend_mode(Monster.bm_normal);
  }

  //----------------
  @Override
  public void outsideRoom() {
    destroy();
  }

}
