/*
 * Draws a block built from two textured boxes: a fixed 28x40x64 base and a randomly sized box on
 * top. The blocks fade from a brick texture to a vine texture. Once phs is 1, nice rises by 0.01
 * per step up to 1, so the fade takes about 100 steps.
 */
package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Background;
import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.util.Calc;

public class Buildingobj1 extends Entity {
public int phs;
public double azz;
public double aee;
public double nice;
public Buildingobj1(double x, double y) {
  this(x,y,0,false,true,true, "MaskMask", "MaskMask");
}
public Buildingobj1(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
      String sprite, String mask) {
  super(x,y,depth,persistent,solid,visible, sprite, mask);
}
public void createImpl() {
  phs = 0;
  // The top box spans x-azz to x+aee/1.5 and y-azz/2 to y+aee, and it rises azz*aee/4 above height
  // 64.
  azz = Calc.random(15);
  aee = Calc.random(15);
  nice = 0;
}
public void stepImpl() {
  if (phs == 1 && nice < 1) nice = nice + 0.01;
}
public void render() {
  Monster.draw_set_color(16777215);
  // Cross-fade from brick texture to vine texture
  if (nice < 0.99) {
    Monster.draw_set_alpha(1-nice);
    Background tex = Monster.background_get("mursteintx3");
    Monster.d3d_draw_block(x-8,y-20,0,x+20,y+20,64,tex,0,4,4);
    Monster.d3d_draw_block(x-azz,y-azz/2,64,x+aee/1.5,y+aee,64+azz*aee/4,tex,0,2,2);
  }
  if (nice > 0) {
    Monster.draw_set_alpha(nice);
    Background tex = Monster.background_get("vinestx3");
    Monster.d3d_draw_block(x-8,y-20,0,x+20,y+20,64,tex,0,4,4);
    Monster.d3d_draw_block(x-azz,y-azz/2,64,x+aee/1.5,y+aee,64+azz*aee/4,tex,0,2,2);
  }
  Monster.draw_set_alpha(1);
}
}
