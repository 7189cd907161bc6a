/*
 * Draws a glowing orb with a subtractive sprite over it and plays a sound on creation. It moves
 * left at a constant 6 per step while bobbing vertically around its starting row, and it is
 * removed once it leaves the room.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;

//========================================

public class EvilLaser extends Entity {
  //========================================
  public EvilLaser(double _x, double _y) {
    this(_x, _y, -21, false, false, true, "DeathLaser", null);
  }

  //----------------
  public EvilLaser(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    Monster.sound_play("throwsound1");
    hspeed = 0 - (6);
    vspeed = 0 + (1);
  }

  //----------------
  @Override
  public void stepImpl() {
    // Accelerates 0.1 per step toward ystart: above it vspeed grows, and at or below it vspeed
    // shrinks. Starting from vspeed 1, this swings the laser back and forth across its starting
    // row.
    if (y < ystart) {
      vspeed = vspeed + (0.1);
    } else {
      vspeed = vspeed + (0 - (0.1));
    }
  }

  //----------------
  @Override
  public void render() {
    Monster.draw_set_blend_mode(Monster.bm_add);
    Monster.draw_ellipse_color(x + (0 - (64)), y + (0 - (64)), x + (64), y + (64), 0, 16777215, false);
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
