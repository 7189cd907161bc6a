/*
 * Launches a missile straight up, lets it leave the top of the room, and steers it toward the
 * Sawman only while the mog flag is set. stepImpl toggles that flag from the vertical position,
 * which is why outsideRoom does nothing. The missile explodes on a moving Sawhead or an animating
 * Sawarm and is destroyed on Ground contact.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.ExplosionMogen;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawarm;
import owg.lgm.supersawman.Sawhead;
import owg.lgm.supersawman.Sawman;
import owg.util.data.UnorderedPair;

//========================================

public class Truk_Projectile extends BUSobjobjobj {
  public int mog;
  //==========================================
  static {
    Game.game.collisions.add(new UnorderedPair<>(Truk_Projectile.class, Sawhead.class));
    Game.game.collisions.add(new UnorderedPair<>(Truk_Projectile.class, Sawarm.class));
    Game.game.collisions.add(new UnorderedPair<>(Truk_Projectile.class, Ground.class));
  }

  //========================================
  public Truk_Projectile(double _x, double _y) {
    this(_x, _y, 0, false, false, true, "Truk_MiniM45", null);
  }

  //----------------
  public Truk_Projectile(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    Monster.sound_play("megasound");
    vspeed = 0 - (8);
    // mog 0 means not homing; the vspeed of -8 carries the missile up until it passes y -64.
    mog = 0;
  }

  //----------------
  @Override
  public void destroyImpl() {
    new ExplosionMogen(x + (0), y + (0));
  }

  //----------------
  @Override
  public void stepImpl() {
    double newDirection = direction();

    // homing only while mog is set (after rising above the room)
    if (instance_exists(Sawman.class) && (this.mog == 1)) {
      Sawman targetInst = instance(Sawman.class);
      // Turns 5 degrees per step, choosing the side by plain numeric comparison of the two angles:
      // heading 90 with bearing 200 becomes 95, and with bearing 60 it becomes 85.
      if (newDirection < Monster.point_direction(x, y, targetInst.x, targetInst.y)) {
        newDirection = newDirection + (0 + (5));
      } else {
        newDirection = newDirection + (0 - (5));
      }
      setDirection(newDirection);
    }

    // The drawn angle sits 225 degrees off the heading and is updated even when not homing.
    image_angle = newDirection + (0 + (225));

    // The reset is checked before the set, so homing lasts from the step the missile first goes
    // above y -64 until y exceeds 0 again; after that it flies straight.
    if ((y > 0) && (this.mog == 1)) {
      this.mog = 0;
    }
    if ((y < (0 - (64))) && (this.mog == 0)) {
      this.mog = 1;
    }
  }

  //----------------
  @Override
  public void render() {
    Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
    Monster.draw_set_blend_mode(Monster.bm_add);
    Monster.draw_ellipse_color(x + (0 - (32)), y + (0 - (32)), x + (32), y + (32), 0, 8404992, false);
    Monster.draw_set_blend_mode(Monster.bm_normal);
  }

  //----------------
  @Override
  public void outsideRoom() {
  }

  //----------------
  @Override
  public void collide(Entity that) {
    if (that instanceof Sawhead) {
      if (that.speed() > 0) {
        destroy();
        new Explosion(x + (0), y + (0));
        Monster.sound_play("throwsound1");
      }
    } else if (that instanceof Sawarm) {
      if (that.image_speed > 0) {
        destroy();
        new Explosion(x + (0), y + (0));
        Monster.sound_play("throwsound1");
      }
    } else if (that instanceof Ground) {
      // Ground ends the missile with destroy alone, with no Explosion or sound, unlike the Sawhead
      // and Sawarm cases.
      destroy();
    } else {
      super.collide(that);
    }
  }
}
