/*
 * Variant of Evilball that launches up-left on a fixed heading instead of at the Sawman and
 * survives several hits from the Sawhead or Sawarm before exploding. It registers its own
 * collision pairs. It overrides createImpl without calling Evilball's, so no alarm is set here.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawarm;
import owg.lgm.supersawman.Sawhead;
import owg.util.data.UnorderedPair;

//========================================

public class Evilball2 extends Evilball {
  double life;
  //==========================================
  static {
    Game.game.collisions.add(new UnorderedPair<>(Evilball2.class, Sawhead.class));
    Game.game.collisions.add(new UnorderedPair<>(Evilball2.class, Sawarm.class));
    Game.game.collisions.add(new UnorderedPair<>(Evilball2.class, Ground.class));
  }
  //========================================
  public Evilball2(double _x, double _y) {
    this(_x, _y, 0, false, false, true, "evilball", null);
  }

  //----------------
  public Evilball2(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    // Direction 160 at speed 3 gives hspeed about -2.82. The next lines replace the vertical part
    // with -2 and add a downward gravity of 0.2.
    motion_set(160, 3);
    gravity = 0.2;
    gravity_direction = 270;
    vspeed = 0 - (2);
    life = 5;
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
      if (that.speed() > 0) {
        // The check runs before the decrement, so life goes from 5 down to -1 over six hits and
        // the seventh qualifying hit destroys the ball.
        if (life < 0) {
          destroy();
          new Explosion(x + (0), y + (0));
          Monster.sound_play("throwsound1");
        }
        life += (0 - (1));
      }
    } else if (that instanceof Sawarm) {
      if (that.image_speed > 0) {
        if (life < 0) {
          destroy();
          new Explosion(x + (0), y + (0));
          Monster.sound_play("throwsound1");
        }
        life += (0 - (1));
      }
    } else if (that instanceof Ground) {
      revertPosition();
      move_bounce_solid(false);
      Monster.sound_play("landsound1");
      // Keeps the speed after a bounce at or below 5.
      if (speed() > 5) {
        setSpeed(5);
      }
    } else {
      super.collide(that);
    }
  }
}
