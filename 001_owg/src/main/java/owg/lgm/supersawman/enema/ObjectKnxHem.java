/*
 * A multi-phase boss whose phase number phs is advanced partly by alarms and partly by life
 * thresholds checked each step. From phase 0, alarm 0 starts a ricocheting jump (phase 3), alarm 2
 * resets to 0, and alarm 3 starts hopping charges (phase 4, then phase 5 below 230 life). Below
 * 180 life alarm 4 starts a hover (phase 6) that fires Takwarf volleys; below 60 it returns to its
 * start and alarm 6 flings it into a draining, exploding phase 10. The end step handles gravity
 * and landing for phases 0, 4 and 5, and death, which also shatters every Brickwall into Bricks.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Biglisht;
import owg.lgm.supersawman.Brick;
import owg.lgm.supersawman.Brickwall;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Knuxomgsign;
import owg.lgm.supersawman.ObjectCLANK;
import owg.lgm.supersawman.ObjectTakSign;
import owg.lgm.supersawman.Smoke;
import owg.lgm.supersawman.bulet.Takwarf;
import owg.lgm.supersawman.death.Deadknux;
import owg.util.Calc;
import owg.util.data.UnorderedPair;

public class ObjectKnxHem extends Enemycounter {
  public int phs, b;
  public double ux, uy;
  public int bof;
  static {
    // Registers the pair with Ground once, when the class loads, so Ground contacts reach collide
    // below.
    Game.game.collisions.add(new UnorderedPair<>(ObjectKnxHem.class, Ground.class));
  }

  public ObjectKnxHem(double _x, double _y) {
    this(_x, _y, 0, false, false, true, "Knuxjuphem", "knuxhemahoma");
  }

  public ObjectKnxHem(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite,
      String mask) {
    super(x, y, depth, persistent, solid, visible, sprite, mask);
  }

  /**
   The Create method 
   */
  @Override
  public void createImpl() {
    alarm[1] = 25;
    life = 600;
    image_speed = 0.5;
    phs = 0;
    Monster.sound_play("kopiavowsound1");
    ux = 0;
    uy = 0;
    y -= 8;
    ystart = y;
    b = 0;
    bof = 0;
  }

  /**
   The step method 
   */
  @Override
  public void stepImpl() {
    if (phs == 6) {
      // Halves the distance to the fixed point (480, 288) each step: from ux 100 it goes to 290,
      // then 385, then 432.5, easing into place.
      ux = (ux + 16.0 * 30.0) / 2.0;
      uy = (uy + 9.0 * 32.0) / 2.0;
      hspeed = 0.0;
      vspeed = 0.0;
      x = ux;
      y = uy;
      // Leaving the hover resets ux and uy to 0, which render treats as not hovering, and puts the
      // boss back at its start position.
      if (life < 60.0) {
        ux = 0;
        uy = 0;
        phs = 0;
        alarm[6] = 90;
        alarm[5] = 0;
        new Explosion(x + 0.0, y + -32.0);
        x = xstart;
        y = ystart;
      }
    }
    if (phs == 1) {
      if (life < 500.0) {
        hspeed *= 2.0;
        phs = 2;
      }
    }
    if (phs == 2) {
      if (life < 450.0) {
        hspeed = 0.0;
        alarm[0] = 60;
        phs = 0;
      }
    }
    if (phs == 4) {
      if (life < 230.0) {
        hspeed *= 2.0;
        Monster.sound_play("kopiavowsound1");
        phs = 5;
      }
    }
    if (phs == 5) {
      if (life < 180.0) {
        Monster.sound_play("swordsound1");
        hspeed = 0.0;
        y = ystart;
        sprite = Monster.sprite_get("Knuxjuphem");
        image_index = 0.0;
        image_speed = 1.0;
        vspeed = 0.0;
        alarm[4] = 60;
        phs = 0;
      }
    }
  }

  /**
   The End step method 
   */
  @Override
  public void endStepImpl() {
    if (phs == 10) {
      new Explosion(x + -32.0 + Calc.random(64.0), y + -32.0 + Calc.random(64.0));
      // Phase 10 drains 0.2 life per end step, so from below 60 life it dies within 300 steps on
      // its own.
      life += -0.2;
      if (Math.floor(Calc.random(49.0)) == 0) {
        new Biglisht(x + 0.0, y + 0.0);
      }
    }
    // Leaves a smoke trail while rising faster than 7 or moving faster than 15.
    if (vspeed < -7.0 || speed() > 15.0) {
      for (int i = 0; i < 2; i++) {
        new Smoke(x + 0.0, y + 0.0);
      }
    }

    // Keeps it from drifting more than 8 pixels right of its spawn point by stepping back and
    // reversing.
    if (x > xstart + 8) {
      x = xprevious - 2;
      hspeed = -hspeed;
    }
    if (life < 0) {
      if (instance_exists(Brickwall.class)) {
        Monster.sound_play("damagesound2");
        for (Brickwall b : instances(Brickwall.class)) {
          for (int i = 0; i < 8; i++) {
            new Brick(b.x + Calc.random(64), b.y + Calc.random(64));
          }
          b.destroy();
        }
      }
      new Deadknux(x + 0.0, y + -64.0);
      this.destroy();
    }
    if (phs == 0 || phs == 4 || phs == 5) {
      if (y < ystart) {
        vspeed += 0.4;
        // bof latches once per jump. The first step where vspeed turns positive (the apex) fires
        // one Takwarf and costs 12 life, so hops alone wear life down toward the phase 4 and 5
        // thresholds.
        if (bof == 0) {
          if (vspeed > 0.0) {
            new Takwarf(x, y - 32.0);
            bof = 1;
            life += -12.0;
            new ObjectTakSign(x + x, y + y - 32.0);
          }
        }
      } else {
        bof = 0;
        if (vspeed > 0) {
          new ObjectCLANK(x + 0.0, y + 0.0);
          Monster.sound_play("clanksoundaz");
          if (phs == 0) {
            sprite = Monster.sprite_get("Knuxhaema");
            image_index = 0.0;
            image_speed = 0.5;
          }
        }
        // Phases 4 and 5 relaunch at -13 on landing so they keep hopping; other phases stay on the
        // ground.
        if (phs == 4 || phs == 5) {
          vspeed = -13.0;
        } else {
          vspeed = 0.0;
        }
        y = ystart;
      }
    }
  }

  /**
   The Render method 
   */
  @Override
  public void render() {
    // A ux of 0 means no hover position is set, so the sprite is drawn at x and y.
    if (ux == 0) {
      Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
    } else {
      Monster.draw_sprite_ext(sprite, image_index, ux, uy, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
    }
  }

  /**
   The Out of Bounds method
   */
  @Override
  public void outsideRoom() {
    if (y > Monster.room_height() + this.sprite_height()) {
      life = -1.0;
    }
  }

  /**
   The Intersect With Boundary method
   */
  @Override
  public void intersectBoundary() {
    if (x < this.sprite_width()) {
      x = xprevious + 2.0;
    }
    if (x > Monster.room_width() - this.sprite_width()) {
      x = xprevious - 2.0;
    }
    // Horizontal speed reverses on every boundary contact, not only when one of the two edge
    // checks moved it.
    hspeed = -hspeed;
  }

  /**
   The Alarm signal handler
   */
  @Override
  public void alarmTriggered(int alarmIndex) {
    switch (alarmIndex) {
    case 0:
      vspeed = -8.0;
      phs = 3;
      Monster.sound_play("myerghsound");
      sprite = Monster.sprite_get("Knuxjuphem");
      image_index = 0.0;
      image_speed = 1.0;
      alarm[2] = 180;
      break;
    case 1:
      // Rearms itself every 11 steps for the whole life of the boss; signs appear only in phase 0.
      alarm[1] = 11;
      if (phs == 0) {
        new Knuxomgsign(x + 0.0, y + -48.0);
      }
      break;
    case 2:
      hspeed = 0.0;
      vspeed = 0.0;
      phs = 0;
      Monster.sound_play("advance1");
      alarm[3] = 90;
      break;
    case 3:
      phs = 4;
      sprite = Monster.sprite_get("knuxhithem");
      image_index = 0.0;
      image_speed = 1.0;
      hspeed = 3.0;
      y = ystart - 1.0;
      vspeed = -5.0;
      Monster.sound_play("advance2");
      break;
    case 4:
      phs = 6;
      Monster.sound_play("myerghsound");
      ux = x;
      uy = y;
      alarm[5] = 30;
      sprite = Monster.sprite_get("Knuxhaema");
      image_index = 0.0;
      image_speed = 0.5;
      hspeed = 0.0;
      vspeed = 0.0;
      Monster.sound_play("damagesound2");
      for (Brickwall b : instances(Brickwall.class)) {
        for (int i = 0; i < 8; i++) {
          new Brick(b.x + Calc.random(64), b.y + Calc.random(64));
        }
        b.destroy();
      }
      break;
    case 5:
      alarm[5] = 15;
      // b counts 0 to 10 and wraps. Ticks 0 to 5 each fire a Takwarf and schedule alarm 7 to
      // restore the sprite, and ticks 6 to 10 are silent. At 15 steps per tick, a volley of six
      // shots repeats every 165 steps.
      if (b < 6) {
        alarm[7] = 7;
        new Takwarf(ux, uy - 32.0);
        new ObjectTakSign(x + ux, y + uy - 32.0);
        sprite = Monster.sprite_get("knuxhithem");
        image_index = 2.0;
        image_speed = 0.0;
      }
      b++;
      if (b > 10) {
        b = 0;
      }
      break;
    case 6:
      vspeed = -8.0;
      Monster.sound_play("myerghsound");
      hspeed = -8.0;
      sprite = Monster.sprite_get("Knuxjuphem");
      image_index = 0.0;
      image_speed = 1.0;
      phs = 10;
      break;
    case 7:
      sprite = Monster.sprite_get("Knuxhaema");
      image_index = 0.0;
      image_speed = 1.0;
      break;
    default:
      super.alarmTriggered(alarmIndex);
    }
  }

  @Override
  public void collide(Entity other) {
    if (other instanceof Ground) {
      revertPosition();
      int bounced = 0;
      if (speed() > 0.0) {
        // Phases 3 and 10 ricochet off ground: they bounce, take a random push of 3, undo the move
        // and set speed to 16. Other phases land as in the end step.
        if (phs == 3 || phs == 10) {
          move_bounce_solid(false);
          motion_add(Calc.random(360.0), 3.0);
          bounced = 1;
          x = xprevious;
          y = yprevious;
          setSpeed(16.0);
        }
      }
      if (bounced == 0) {
        bof = 0;
        if (vspeed > 0) {
          new ObjectCLANK(x + 0.0, y + 0.0);
          Monster.sound_play("clanksoundaz");
          if (phs == 0) {
            sprite = Monster.sprite_get("Knuxhaema");
            image_index = 0.0;
            image_speed = 0.5;
          }
        }
        if (phs == 4 || phs == 5) {
          vspeed = -13.0;
        } else {
          vspeed = 0.0;
        }
        y = ystart;
      }
    } else {
      super.collide(other);
    }
  }

}
