/*
 * A wheel boss driven by an alarm loop. It waits inactive at phase -1 until alarm 0 starts the
 * boss music and a burst of bricks. Alarm 1 (phase 1) then rolls it toward the Sawman, and alarm 4
 * waits until it is low enough. Alarm 2 (phase 2) drives it along the ground throwing bricks, and
 * alarm 3 (phase 3) launches it upward and rearms alarm 1. Below 300 life it switches once to
 * frame 1, which also makes it faster, and death scatters four wheels.
 */
package owg.lgm.supersawman.enema;

import audio.Audio;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Brick;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.accessories.SuperSawmanScripts;
import owg.lgm.supersawman.death.Deadwheels;
import owg.lgm.supersawman.death.Disapp;
import owg.util.Calc;

public class Wheelbs extends Enemycounter {

  public int phs;

  public Wheelbs(double x, double y) {
    this(x, y, 0, false, false, true, "wheelboss", null);
  }

  public Wheelbs(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
    super(x, y, depth, persistent, solid, visible, sprite, mask);
  }

  /**
   The Create method 
   */
  @Override
  public void createImpl() {
    life = 1000;
    phs = -1;
    alarm[0] = 50;
    image_speed = 0.0;
    image_index = 0.0;
  }

  /**
   The step method 
   */
  @Override
  public void stepImpl() {
    Sawman s = instance(Sawman.class);
    // image_index 0 doubles as a not-yet-enraged flag: setting it to 1 below makes this run once.
    // The frame also feeds the speed formulas, so phase 1 rolls at 1.5 instead of 1.0 and phase 2
    // at 9 instead of 8.
    if (life < 300) {
      if (image_index == 0) {
        Monster.sound_play("thundersound1");
        y = 176;
        vspeed = -7.5;
        SuperSawmanScripts.createDisapp(this);
        Disapp i = new Disapp(x, y);
        i.sprite = Monster.sprite_get("evilsign");
        i.image_speed = image_speed;
        i.setVisible(isVisible());
        i.image_alpha = image_alpha;
        i.image_index = image_index;
        i.image_blend = image_blend;
        i.image_xscale = image_xscale;
        i.image_yscale = image_yscale;
        image_speed = 0.0;
        image_index = 1.0;
      }
    }
    if (phs > -1) {
      // Past y 176 vspeed is flipped and elsewhere gravity of 0.2 applies, so it bounces about
      // that line.
      if (y > 176) {
        vspeed = -vspeed;
      } else {
        vspeed += 0.2;
      }
      if (phs == 3) {
        hspeed = 0;
        SuperSawmanScripts.createDisapp(this);
      }
      if (phs == 2) {
        int i;
        for (i = 0; i < 3; i++) {
          new Brick(x + -48 + Calc.random(96.0), y + -Calc.random(48.0));
        }
        SuperSawmanScripts.createDisapp(this);
        y = ystart + 20.0;
        // Sets speed along the current direction, then zeroes vspeed so only the horizontal part
        // remains.
        setSpeed(8 + image_index);
        vspeed = 0;
      }
      if (s.x > x) {
        if (phs == 1) {
          // The angle turns 4 degrees per step against the sense of motion so the wheel appears to
          // roll, and the checks below wrap it into 0 to 360.
          image_angle += -4;
          hspeed = 0.5 * (image_index + 2);
        }
      } else {
        if (phs == 1) {
          image_angle += 4;
          hspeed = -0.5 * (image_index + 2);
        }
      }
    }
    if (image_angle < 0.0) {
      image_angle += 360.0;
    }
    if (image_angle > 360.0) {
      image_angle -= 360.0;
    }

  }

  /**
   The End step method 
   */
  @Override
  public void endStepImpl() {
    if (life < 0.0) {
      this.destroy();
      new Explosion(x + 0.0, y + 0.0);
      Monster.sound_play("carcrashsound1");
      int j, a = 0;
      for (j = 0; j < 4; j++) {
        Deadwheels i = new Deadwheels(x, y);
        // a runs from 0 to 3, sending four wheels at speed 10 along 45, 135, 225 and 315 degrees,
        // each showing frame a.
        i.hspeed = Monster.lengthdir_x(10, 45 + a * 90);
        i.vspeed = Monster.lengthdir_y(10, 45 + a * 90);
        i.image_speed = 0.0;
        i.image_index = a;
        a++;
      }
    }
    if (place_meeting(x + 0.0, y + 0.0, Ground.class)) {
      // While overlapping Ground past x 640 minus its width, it steps back and reverses.
      if (x > 640 - sprite_width()) {
        x = xprevious - 2;
        hspeed = -hspeed;
      }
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
    if (y < this.sprite_width()) {
      // In phase 3 near the top it reverses vspeed, so the -40 launch turns back down.
      if (phs == 3) {
        vspeed = -vspeed;
      }
    }
    if (x > Monster.room_width() - this.sprite_width()) {
      x = xprevious - 2.0;
    }
    hspeed = -hspeed;
  }

  /**
   The Alarm signal handler
   */
  @Override
  public void alarmTriggered(int alarmIndex) {
    switch (alarmIndex) {
    case 0:
      SuperSawmanScripts.createDisapp(this);
      SuperSawmanGlobals.global.music = "bossmusic.mid";
      if (!Audio.isMusicPlaying(SuperSawmanGlobals.global.music)) {
        Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, SuperSawmanGlobals.global.music);
      }
      // i is declared in the switch block, so cases 3 and 4 reuse this variable.
      int i;
      for (i = 0; i < 50; i++) {
        new Brick(x + -48 + Calc.random(96.0), y + -Calc.random(48.0));
      }
      alarm[1] = 60;
      phs = 0;
      Monster.sound_play("damagesound2");
      y = 176;
      vspeed = -1;
      break;
    case 1:
      phs = 1;
      SuperSawmanScripts.createDisapp(this);
      y = 176;
      Monster.sound_play("thundersound1");
      vspeed = -6.5;
      alarm[4] = 180;
      image_speed = 0.0;
      image_index = 0.0;
      break;
    case 2:
      alarm[3] = 90;
      Monster.sound_play("advance1");
      phs = 2;
      break;
    case 3:
      alarm[1] = 60;
      for (i = 0; i < 50; i++) {
        new Brick(x + -48 + Calc.random(96.0), y + -Calc.random(48.0));
      }
      y = 176;
      Monster.sound_play("damagesound2");
      vspeed = -40;
      phs = 3;
      break;
    case 4:
      // Polls every 4 steps until y is past 96 before moving on to phase 2.
      if (y > 96) {
        alarm[2] = 30;
        SuperSawmanScripts.createDisapp(this);
        Monster.sound_play("explosionsound1");
        y = ystart;
        for (i = 0; i < 25; i++) {
          new Brick(x + -48 + Calc.random(96.0), y + -Calc.random(48.0));
        }
      } else {
        alarm[4] = 4;
      }
      break;
    default:
      super.alarmTriggered(alarmIndex);
    }
  }


}
