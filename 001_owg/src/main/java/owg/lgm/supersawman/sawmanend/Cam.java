/*
 * Drives the scene camera while the shared camera global is 0. Past x 640 it slows down. Once
 * Environmentobj1 reaches move 4, it starts the ending music. When it has stopped, it spawns
 * Alternatecamera, sets the environment's alarm 12 to 600 and moves it on to move 5. While the
 * global is nonzero it pins itself in place. When Alternatecamera resets the global to 0, move is
 * already 5, so the handover doesn't fire again. The entity also owns a pollen triangle buffer,
 * which render draws with the pollen sprite and then empties.
 */
package owg.lgm.supersawman.sawmanend;

import audio.Audio;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.Sprite;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.opengl.EGL3;
import owg.util.opengl.TriangleBuffer;

public class Cam extends Entity {
/**
 * Latch so the ending music is requested only once.
 */
public int hoema;
public TriangleBuffer pollenBuffer = new TriangleBuffer();
public Cam(double x, double y) {
  this(x,y,0,false,false,true, null, null);
}
public Cam(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
      String sprite, String mask) {
  super(x,y,depth,persistent,solid,visible, sprite, mask);
}
public void createImpl() {
  hoema = 0;
}
public void stepImpl() {
  if (SuperSawmanGlobals.global.camera == 0) {
    if (x > 640) setSpeed(speed() - 0.01);
    Environmentobj1 env = instance(Environmentobj1.class);
    if (env.move == 4 && speed() < 0.3 && hoema == 0) {
      hoema = 1;
      SuperSawmanGlobals.global.music = "Theend.mid";
      // The track starts only if it isn't already playing, so it won't restart.
      if (!Audio.isMusicPlaying(new String[]{SuperSawmanGlobals.global.music}))
        Audio.playMusic(-1,SuperSawmanConstants.MUSIC_FADE_TIME,SuperSawmanConstants.MUSIC_VOLUME,new String[]{SuperSawmanGlobals.global.music});
    }
    // Once stopped, hand over to the credits camera
    if (speed() < 0.001 && env.move == 4) {
      SuperSawmanGlobals.global.camera = 1;
      new Alternatecamera(0,0);
      env.alarm[12] = 600;
      env.move = 5;
    }
  } else {
    // Putting back the previous position holds the camera still while the credits camera runs.
    x = xprevious;
    y = yprevious;
  }
}
public void destroy() {
  // The buffer is disposed only on the first destroy call, so a repeated destroy doesn't release
  // it twice.
  if (!isDestroyed()) pollenBuffer.dispose(Game.game.roomManager.getEGL());
  super.destroy();
}
public void render() {
  EGL3 egl = Game.game.roomManager.getEGL();
  Sprite spr = Monster.sprite_get("pollenSPR");
  egl.enableTexture2D(spr.getTexture(0), spr.getTextureWidth(), spr.getTextureHeight());
  pollenBuffer.render(egl);
  // The buffer is cleared after each draw, so its triangles last only one frame.
  pollenBuffer.clear();
}
}
