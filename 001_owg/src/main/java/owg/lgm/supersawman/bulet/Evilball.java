/*
 * Lobs an enemy ball toward the Sawman that falls under gravity and bounces off Ground. It
 * explodes when struck by a moving Sawhead or an animating Sawarm, or when its 165-step alarm runs
 * out. The static block adds this class's pairs with Sawhead, Sawarm and Ground to
 * Game.game.collisions, and collide handles those three types. Evilball2 and EvilballR extend it
 * but replace its creation and collision code.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawarm;
import owg.lgm.supersawman.Sawhead;
import owg.lgm.supersawman.Sawman;
import owg.util.data.UnorderedPair;

//========================================

public class Evilball extends Entity {
  //==========================================
  static {
    Game.game.collisions.add(new UnorderedPair<>(Evilball.class, Sawhead.class));
    Game.game.collisions.add(new UnorderedPair<>(Evilball.class, Sawarm.class));
    Game.game.collisions.add(new UnorderedPair<>(Evilball.class, Ground.class));
  }

  //========================================
  public Evilball(double _x, double _y) {
    this(_x, _y, 0, false, false, true, "evilball", null);
  }

  //----------------
  public Evilball(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    Sawman s = instance(Sawman.class);
    // motion_set aims 32 pixels above the Sawman at speed 8, but the later vspeed of -2 replaces
    // the vertical part, so only the horizontal aim survives; aiming straight left gives hspeed -8
    // with vspeed -2.
    motion_set(Monster.point_direction(x, y, s.x, s.y - 32 * 1), 8);
    gravity = 0.2;
    gravity_direction = 270;
    alarm[0] = 165;
    vspeed = -2;
  }

  //----------------
  @Override
  public void outsideRoom() {
    destroy();
  }

  //----------------
  @Override
  public void alarmTriggered(int whichAlarm) {
    switch (whichAlarm) {
      case 0://Alarm 0:
        destroy();
        new Explosion(x + (0), y + (0));
        Monster.sound_play("throwsound1");
        break;
      default:
        super.alarmTriggered(whichAlarm);
        break;
    }
  }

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
      // revertPosition runs before move_bounce_solid, so the bounce is computed from the position
      // held before this contact.
      revertPosition();
      move_bounce_solid(false);
      Monster.sound_play("landsound1");
    } else {
      super.collide(that);
    }
  }
}
