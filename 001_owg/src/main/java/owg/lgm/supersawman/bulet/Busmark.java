/*
 * Spawns a faint sign that flies at speed 6 toward a point 32 pixels above the Sawman, drawn with
 * subtractive blending and fading a little every step.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Sawman;

//========================================

public class Busmark extends Entity {
  //========================================
  public Busmark(double _x, double _y) {
    this(_x, _y, 0, false, false, true, "BUSsign", null);
  }

  //----------------
  public Busmark(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    if (instance_exists(Sawman.class)) {
      Sawman t = instance(Sawman.class);//target
      motion_set(Monster.point_direction(x, y, t.x, t.y - (32 * 1)), 6);
    }
    image_angle = direction();
    // stepImpl divides alpha by 1.05 each step, so it is about 0.05 after 14 steps; it never
    // reaches zero, so only outsideRoom removes the sign.
    image_alpha = 0.1;
  }

  //----------------
  @Override
  public void stepImpl() {
    image_alpha = image_alpha / (1.05);
  }

  //----------------
  @Override
  public void render() {
    Monster.draw_set_blend_mode(Monster.bm_subtract);
    Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
    Monster.draw_set_blend_mode(Monster.bm_normal);
  }

  //----------------
  @Override
  public void outsideRoom() {
    destroy();
  }

}
