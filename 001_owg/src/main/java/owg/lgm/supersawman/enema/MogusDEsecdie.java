/*
 * A spinning death debris effect that launches up and to the right, turns 10 degrees and gains
 * 0.25 downward speed each step. Every step it scatters one Explosion and three SmokeUp within 64
 * pixels of its position, until it leaves the room and destroys itself.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.SmokeUp;
import owg.util.Calc;

public class MogusDEsecdie extends Entity {


  public MogusDEsecdie(double x, double y) {
    this(x, y, 0, false, false, true, "Death_EggMogus", null);
  }


  public MogusDEsecdie(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
    super(x, y, depth, persistent, solid, visible, sprite, mask);
  }


  /**
   The Create method 
   */
  @Override
  public void createImpl() {
    image_index = 0.0;
    // The frame stays fixed at 0; only the rotation animates, and render applies it through
    // image_angle.
    image_speed = 0.0;
    image_angle = 1;
    hspeed = 2;
    vspeed = -2;
  }


  /**
   The step method 
   */
  @Override
  public void stepImpl() {
    image_angle += 10;
    vspeed += 0.25;
    new Explosion(x + -64.0 + Calc.random(128.0), y + -64.0 + Calc.random(128.0));
    for (int i = 0; i < 3; i++) {
      new SmokeUp(x + -64.0 + Calc.random(128.0), y + -64.0 + Calc.random(128.0));
    }
  }


  /**
   The Render method 
   */
  @Override
  public void render() {
    Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
  }


  /**
   The Out of Bounds method
   */
  @Override
  public void outsideRoom() {
    this.destroy();
  }


}
