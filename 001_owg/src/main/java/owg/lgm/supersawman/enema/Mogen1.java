/*
 * A ground enemy that cycles through phases driven by three chained alarms. Alarm 0 starts a walk
 * toward the Sawman, alarm 1 picks an attack phase from remaining life, and alarm 2 returns to
 * phase 0, spawns an Attak and rearms alarm 0. Each step it faces the Sawman, moves in phases 1, 4
 * and 5, picks its sprite by phase and falls back to ystart. Below zero life the end step swaps it
 * for a Deadmogen.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Attak;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.death.Deadmogen;

public class Mogen1 extends Enemycounter {
  public int phs;

  public Mogen1(double _x, double _y) {
    super(_x, _y, 0, false, false, true, "sprite40", null);
  }

  @Override
  public void createImpl() {
    life = 400;
    image_speed = 0.5;
    phs = 0;
    alarm[0] = 60;
    Monster.sound_play("mogensound1");
  }

  /**
   The step method 
   */
  @Override
  public void stepImpl() {
    // Fade green and blue as life drops
    image_blend = (Monster.make_color_rgb(255, (int) (255.0 * life / 400.0), (int) (255.0 * life / 400.0)));

    hspeed = 0.0;
    final Sawman s = instance(Sawman.class);
    if (s.x < x) {
      if (phs == 1 || phs > 3) {
        // Speed grows with phase: phase 1 walks at 0.5, phase 4 at 2 and phase 5 at 2.5 pixels per
        // step, while phases 0, 2 and 3 stand still because hspeed was reset above.
        hspeed = -phs / 2.0;
      }
      image_angle = 0.0;
      image_xscale = -1.0;
      image_yscale = 1.0;
    } else {
      if (phs == 1 || phs > 3) {
        hspeed = phs / 2.0;
      }
      image_angle = 0.0;
      image_xscale = 1.0;
      image_yscale = 1.0;
    }
    if (phs == 1) {
      sprite = Monster.sprite_get("sprite41");
    }
    if (phs > 1) {
      sprite = Monster.sprite_get("sprite42");
    }
    if (phs == 0) {
      sprite = Monster.sprite_get("sprite40");
    }
    if (y < ystart) {
      vspeed += 0.3;
    } else {
      y = ystart;
      vspeed = 0.0;
      // Landing in phase 3 or 5 relaunches at -8, so those phases hop on every touchdown.
      if (phs == 3 || phs == 5) {
        vspeed = -8.0;
      }
    }
  }

  /**
   The End step method 
   */
  @Override
  public void endStepImpl() {
    if (life < 0.0) {
      new Deadmogen(x + 0.0, y + 0.0);
      this.destroy();
    }
  }

  /**
   The Out of Bounds method
   */
  @Override
  public void outsideRoom() {
    if (y > Monster.room_height() + this.sprite_height()) {
      // Falling past the bottom marks it dead so the end step removes it.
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

  }

  /**
   The Alarm signal handler
   */
  @Override
  public void alarmTriggered(int alarmIndex) {
    switch (alarmIndex) {
    case 0:
      phs = 1;
      alarm[1] = 120;
      break;

    case 1:
      Monster.sound_play("mogensound2");
      alarm[2] = 160;
      phs = 5;
      // Later checks override earlier ones, so life 350 gives phase 3, 250 gives 4, 150 gives 2
      // and 100 or less gives 5.
      if (life > 100) {
        phs = 2;
      }
      if (life > 200) {
        phs = 4;
      }
      if (life > 300) {
        phs = 3;
      }
      break;

    case 2:
      phs = 0;
      new Attak(x + 0.0, y + 0.0);
      alarm[0] = 90;
      break;
    default:
      super.alarmTriggered(alarmIndex);
    }
  }
}
