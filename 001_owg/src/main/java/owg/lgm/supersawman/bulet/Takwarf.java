/*
 * Throws a spinning stone with an additive glow, aimed with a wide random spread around a point
 * above the Sawman, that keeps a constant speed while gravity bends its path. Sawhead contact only
 * pushes it, each animating Sawarm contact spawns a Brick and lowers life, and Ground bounces it.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Brick;
import owg.lgm.supersawman.ExplosionMogen;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawarm;
import owg.lgm.supersawman.Sawhead;
import owg.lgm.supersawman.Sawman;
import owg.util.Calc;
import owg.util.data.UnorderedPair;

//========================================

public class Takwarf extends BUSobjobjobj {
  double life;
  //==========================================
  static {
    Game.game.collisions.add(new UnorderedPair<>(Takwarf.class, Sawhead.class));
    Game.game.collisions.add(new UnorderedPair<>(Takwarf.class, Sawarm.class));
    Game.game.collisions.add(new UnorderedPair<>(Takwarf.class, Ground.class));
  }

  //========================================
  public Takwarf(double _x, double _y) {
    this(_x, _y, -90, false, false, true, "dachstain", null);
  }

  //----------------
  public Takwarf(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    if (instance_exists(Sawman.class)) {
      Sawman targetInst = instance(Sawman.class);
      // Aims 72 pixels above the Sawman and offsets by -40 plus Calc.random(80) degrees, giving up
      // to 40 degrees either side; speed is 8.
      motion_set(Monster.point_direction(x, y, targetInst.x, (targetInst.y - (6 * 12))) - (0 + (40)) + Calc.random((0 - (80))*-1), 0 + (8));
    }
    image_angle = direction();
    Monster.sound_play("taksteinsound");
    life = 3;
  }

  //----------------
  @Override
  public void destroyImpl() {
    new ExplosionMogen(x + (0), y + (0));
  }

  //----------------
  @Override
  public void stepImpl() {
    image_angle += 7;
    // Gravity is added to vspeed before setSpeed(8) rescales the velocity, so falling changes only
    // the heading. For example, hspeed 8 and vspeed 0 become vspeed 0.2, and then both are scaled
    // back to length 8.
    vspeed = vspeed + (0.2);
    setSpeed(8);
  }

  //----------------
  @Override
  public void render() {
    Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
    Monster.draw_set_blend_mode(Monster.bm_add);
    Monster.draw_ellipse_color(x + (0 - (32)), y + (0 - (32)), x + (32), y + (32), 0, 16777215, false);
    Monster.draw_set_blend_mode(Monster.bm_normal);
  }

  //----------------
  @Override
  public void outsideRoom() {
    destroy();
  }

  //----------------
  @Override
  public void collide(Entity that) {
    if (that instanceof Sawhead) {
      // Adds a quarter of the Sawhead's speed along its direction, so a head moving at 12 pushes
      // the stone by 3; this contact never lowers life.
      motion_add(that.direction(), that.speed() / 4);
    } else if (that instanceof Sawarm) {
      if (that.image_speed > 0) {
        new Brick(x + (0), y + (0));
        life += (0 - (1));
        // life starts at 3 and is lowered before the check, so the fourth Sawarm hit reaches -1
        // and destroys the stone.
        if (life < 0) {
          destroy();
          new ExplosionMogen(x + (0), y + (0));
          Monster.sound_play("throwsound1");
        }
      }
    } else if (that instanceof Ground) {
      revertPosition();
      move_bounce_solid(false);
      Monster.sound_play("landsound1");
    } else {
      super.collide(that);
    }
  }
}
