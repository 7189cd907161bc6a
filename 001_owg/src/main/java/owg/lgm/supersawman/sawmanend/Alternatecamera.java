/*
 * Runs the ending sequence: a camera entity circles the scene while credits text scrolls up the
 * screen, then the entity removes itself. Creation and destruction each paint one black
 * full-screen frame and pause briefly. Destruction also restores normal music frequency and sets
 * the shared camera global back to 0. Each step advances the orbit angle, bobs the height around
 * 130 and moves the scroll offset. Render draws the credits backdrop and text in a 640x480
 * orthographic projection. A key press skips ahead and speeds up the music, and alarm 0 later
 * returns it to normal speed.
 */
package owg.lgm.supersawman.sawmanend;

import audio.Audio;

import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.Calc;

public class Alternatecamera extends Obj3DP implements InListener {
/**
 * Orbit angle in degrees for the lengthdir calls; it grows by 0.2 each step.
 */
public double dier;
public double bx;
/**
 * Vertical screen offset of the credits; it starts at 480 and decreases as the text scrolls.
 */
public double by;
/**
 * Vertical velocity of z; stepImpl always accelerates it back toward z = 130.
 */
public double zsp;
public String credits;
public Alternatecamera(double x, double y) {
  this(x,y,-1,false,false,true, null, null);
}
public Alternatecamera(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
      String sprite, String mask) {
  super(x,y,depth,persistent,solid,visible, sprite, mask);
}
public void createImpl() {
  z = 170;
  dier = 0;
  zsp = 0;
  // Shows one black frame and holds it for about 33 ms before the credits begin.
  Monster.d3d_set_projection_ortho(0,0,640,480,0);
  Monster.draw_set_color(Monster.c_black);
  Monster.draw_rectangle(0,0,640,480,false);
  Game.game.roomManager.refreshScreen();
  Calc.forceSleep(33L);
  credits = "A game by the Nordfox\n"+
          "\n"+
          "author@mail.example\n"+
          "\n"+
          "http://nordfox.example/\n"+
          "\n"+
          "\n"+
          "\n"+
          "Graphics:\n"+
          "\n"+
          "Nordfox, Pixelmoth, Robin,\n"+
          "\n"+
          "Sega, Capcom, Greenbird42,\n"+
          "\n"+
          "Tobu, theQuietLakeArea\n"+
          "\n"+
          "\n"+
          "\n"+
          "Sound Effects:\n"+
          "\n"+
          "Nordfox, Descent 2, RPGmaker2k RTP,\n"+
          "\n"+
          "Carmageddon 2, Sega(Sonic Team)\n"+
          "\n"+
          "\n"+
          "\n"+
          "Music:\n"+
          "\n"+
          "Nordfox\n"+
          "\n"+
          "\n"+
          "\n"+
          "Super Sawman, who is Hema Egg with a saw,\n"+
          "\n"+
          "has eliminated the armies of the corrupted\n"+
          "\n"+
          "Death Egg and its evil companion, Knuxh\u00e6ma.\n"+
          "\n"+
          "The city has been liberated from evil.\n"+
          "\n"+
          "But he cannot stay, for there \n"+
          "\n"+
          "are many matters to attend to.\n"+
          "\n"+
          "\n"+
          "\n"+
          "Created in 2007 using:\n"+
          "\n"+
          "-Game Maker 6.1 by Mark Overmars\n"+
          "\n"+
          "-Anvil Studio\n"+
          "\n"+
          "-Paint Shop Pro 6\n"+
          "\n"+
          "-Microsoft sound recorder\n"+
          "\n"+
          "\n"+
          "\n"+
          "Ported to Java 8 in 2016 using:\n"+
          "\n"+
          "Eclipse, LateralGM, Enigma, launch4j\n"+
          "\n"+
          "JOGL, Kryo, JOrbis, Javapng, image4j\n"+
          "\n"+
          "\n"+
          "\n"+
          "THE END";
  // Starting at 480, with the text drawn at by+64, puts the credits just below the bottom of the
  // 480-pixel view.
  bx = 72;
  by = 480;
}
public void destroyImpl() {
  Monster.d3d_set_projection_ortho(0,0,640,480,0);
  Monster.draw_set_color(Monster.c_black);
  Monster.draw_rectangle(0,0,640,480,false);
  Game.game.roomManager.refreshScreen();
  Calc.forceSleep(33L);
  Audio.fadeMusicFrequency(1.0,1);
  SuperSawmanGlobals.global.camera = 0;
}
public void stepImpl() {
  // Orbit around the scene while bobbing up and down
  x = 200 + Monster.lengthdir_x(364,dier);
  y = 200 + Monster.lengthdir_y(364,dier);
  dier += 0.2;
  z += zsp;
  // The pull always points toward 130, so z, which starts at 170 with zsp 0, swings back and forth
  // around 130 like a spring.
  if (z > 130) zsp += -0.02;
  else zsp = zsp + 0.02;
  // Scroll the credits at a frame rate independent speed
  by = by + -21.28/Math.max(1.0,Monster.fps());
  // Once the text passes -1950 the entity destroys itself, and destroyImpl then resets the camera
  // global.
  if (by < -1950) destroy();
}
public void render() {
  Monster.d3d_set_projection_ortho(0,0,640,480,0);
  Monster.draw_set_color(Monster.c_black);
  // The backdrop and the text both use by, so they scroll together.
  Monster.draw_background(Monster.background_get("TitleCred"),32,by);
  Monster.font().draw_set_font(SuperSawmanConstants.font0);
  Monster.font().draw_set_halign(Monster.fa_left);
  // Two black copies 2 px apart, with a coloured copy drawn between them, give the text a dark
  // edge on the left and right.
  Monster.font().draw_text(bx,by+64,credits);
  Monster.font().draw_text(bx-2,by+64,credits);
  Monster.draw_set_color(8454143);
  Monster.font().draw_text(bx-1,by+64,credits);
}
public void alarmTriggered(int alarmIndex) {
  switch (alarmIndex) {
    case 0:
      Audio.fadeMusicFrequency(1.0,1);
      break;
    default:
      super.alarmTriggered(alarmIndex); break;
  }
}
public void handle(InEvent inEvent) {
  switch (inEvent.eventType) {
    case InEvent.EV_KEY_DOWN: {
      // Fast-forward the credits and speed up the music briefly
      by = by + -63.84/Math.max(1.0,Monster.fps());
      // Each press restarts this two-step timer, so the faster music lasts until two steps after
      // the last press.
      alarm[0] = 2;
      Audio.fadeMusicFrequency(4.0,1);
      break;
    }
    default:
      super.handle(inEvent); break;
  }
}
}
