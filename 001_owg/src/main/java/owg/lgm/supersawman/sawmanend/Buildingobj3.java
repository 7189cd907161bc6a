/*
 * Builds a building of nmb storeys with four random corners per storey. Render rebuilds the
 * geometry in immediate mode every frame, so each storey's walls can get their own alpha. Once phs
 * is 1, nice rises by 0.1 per step up to nmb. Storey i gets a local fade value alf = nice - i,
 * clamped to 0..1, so vines creep upward one storey every 10 steps. Render draws a vine pass for
 * storeys with alf above 0, then a brick pass for storeys with alf below 0.99, and ends with the
 * roof quad in opaque white inside the brick pass.
 */
package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.Texture;
import owg.util.Calc;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;

public class Buildingobj3 extends Entity {
public int phs;
public int nmb;
public double nice;
/**
 * The corner offsets are kept because render rebuilds the walls from them every frame; storey i
 * uses indices 4i to 4i+3.
 */
double[] ax, ay;
public Buildingobj3(double x, double y) {
  this(x,y,0,false,true,true, "MaskMask", "MaskMask");
}
public Buildingobj3(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
      String sprite, String mask) {
  super(x,y,depth,persistent,solid,visible, sprite, mask);
}
public void createImpl() {
  int base = 0;
  // With nmb of 1 render draws no walls, only the roof.
  nmb = 1 + (int)Math.ceil(Calc.random(6));
  ax = new double[nmb*4];
  ay = new double[nmb*4];
  for (int i = 0; i < nmb; i++) {
    ax[base] = 8 + Calc.random(14);
    ay[base] = 8 + Calc.random(14);
    ax[base + 1] = -8 - Calc.random(14);
    ay[base + 1] = 8 + Calc.random(14);
    ax[base + 2] = -8 - Calc.random(14);
    ay[base + 2] = -8 - Calc.random(14);
    ax[base + 3] = 8 + Calc.random(14);
    ay[base + 3] = -8 - Calc.random(14);
    base = base + 4;
  }
  nice = 0;
  phs = 0;
}
public void stepImpl() {
  if (phs == 1 && nice < nmb) nice = nice + 0.1;
}
public void render() {
  EGL<?> egl = Game.game.roomManager.getEGL();
  Monster.draw_set_color(16777215);
  Texture tex = Monster.background_get("vinestx1");
  egl.enableTexture2D(tex.getTexture(0), tex.getTextureWidth(), tex.getTextureHeight());
  ImmediateModeWrapper<?> im = egl.immediateMode();
  // first delays glBegin until a storey actually has vines, so when nice is 0 no vine batch is
  // opened and glEnd is skipped.
  boolean first = true;
  int base = 0;
  double alf;
  // Vines grow storey by storey from the bottom
  for (int i = 0; i < nmb - 1; i++) {
    // base/4.0 is the storey index. For example, nice 2.35 gives alf 1 for storeys 0 and 1, 0.35
    // for storey 2 and 0 for the storeys above.
    alf = nice - base/4.0;
    if (alf < 0) alf = 0;
    if (alf > 1) alf = 1;
    if (alf > 0) {
      if (first) {
        im.glBegin(false, 6, 3, false, 4, 2);
        first = false;
      }
    	// Vine alpha runs from just over 0.3 up to about 0.97 when alf is 1 (0.3 + 1/1.5).
    	im.glColor4d(1,1,1,0.3+alf/(1.5));
  		Monster.d3d_vertex_texture(im,x+ax[base+7],y+ay[base+7],(base+4)*4.4,0,0);
  		Monster.d3d_vertex_texture(im,x+ax[base+3],y+ay[base+3],(base)*4.4,0,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+4],y+ay[base+4],(base)*4.4,1,1);
  		Monster.d3d_vertex_texture(im,x+ax[base],y+ay[base],(base+4)*4.4,1,0);
  		im.next(6);
  		Monster.d3d_vertex_texture(im,x+ax[base+6],y+ay[base+6],(base+4)*4.4,0,0);
  		Monster.d3d_vertex_texture(im,x+ax[base+2],y+ay[base+2],(base)*4.4,0,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+3],y+ay[base+3],(base)*4.4,1,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+7],y+ay[base+7],(base+4)*4.4,1,0);
  		im.next(6);
  		Monster.d3d_vertex_texture(im,x+ax[base+5],y+ay[base+5],(base+4)*4.4,0,0);
  		Monster.d3d_vertex_texture(im,x+ax[base+1],y+ay[base+1],(base)*4.4,0,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+2],y+ay[base+2],(base)*4.4,1,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+6],y+ay[base+6],(base+4)*4.4,1,0);
  		im.next(6);
  		Monster.d3d_vertex_texture(im,x+ax[base+4],y+ay[base+4],(base+4)*4.4,0,0);
  		Monster.d3d_vertex_texture(im,x+ax[base],y+ay[base],(base)*4.4,0,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+1],y+ay[base+1],(base)*4.4,1,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+5],y+ay[base+5],(base+4)*4.4,1,0);
      im.next(6);
    }
    base = base + 4;
  }
  if (!first) im.glEnd();
  tex = Monster.background_get("mursteintx1");
  egl.enableTexture2D(tex.getTexture(0), tex.getTextureWidth(), tex.getTextureHeight());
  // Unlike the vine batch, this one is always opened because the roof is always drawn in it.
  im.glBegin(false, 6, 3, false, 4, 2);
  base = 0;
  for (int i = 0; i < nmb - 1; i++) {
    alf = nice - base/4.0;
    if (alf < 0) alf = 0;
    if (alf > 1) alf = 1;
    // Storeys with alf of 0.99 or more skip the brick pass; the others fade brick from alpha 1
    // down to about 0.24 as alf nears 0.99.
    if (alf < 0.99) {
      im.glColor4d(1,1,1,1-alf/(1.3));
  		Monster.d3d_vertex_texture(im,x+ax[base+7],y+ay[base+7],(base+4)*4.4,0,0);
  		Monster.d3d_vertex_texture(im,x+ax[base+3],y+ay[base+3],(base)*4.4,0,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+4],y+ay[base+4],(base)*4.4,1,1);
  		Monster.d3d_vertex_texture(im,x+ax[base],y+ay[base],(base+4)*4.4,1,0);
  		im.next(6);
  		Monster.d3d_vertex_texture(im,x+ax[base+6],y+ay[base+6],(base+4)*4.4,0,0);
  		Monster.d3d_vertex_texture(im,x+ax[base+2],y+ay[base+2],(base)*4.4,0,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+3],y+ay[base+3],(base)*4.4,1,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+7],y+ay[base+7],(base+4)*4.4,1,0);
  		im.next(6);
  		Monster.d3d_vertex_texture(im,x+ax[base+5],y+ay[base+5],(base+4)*4.4,0,0);
  		Monster.d3d_vertex_texture(im,x+ax[base+1],y+ay[base+1],(base)*4.4,0,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+2],y+ay[base+2],(base)*4.4,1,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+6],y+ay[base+6],(base+4)*4.4,1,0);
  		im.next(6);
  		Monster.d3d_vertex_texture(im,x+ax[base+4],y+ay[base+4],(base+4)*4.4,0,0);
  		Monster.d3d_vertex_texture(im,x+ax[base],y+ay[base],(base)*4.4,0,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+1],y+ay[base+1],(base)*4.4,1,1);
  		Monster.d3d_vertex_texture(im,x+ax[base+5],y+ay[base+5],(base+4)*4.4,1,0);
      im.next(6);
    }
    base = base + 4;
  }
  // Resets the colour to opaque white so the roof doesn't inherit the last storey's alpha.
  im.glColor(ColorF.WHITE);
	// base is now 4*(nmb-1), so the roof sits on the top storey at height 17.6*(nmb-1).
	Monster.d3d_vertex_texture(im,x+ax[base+1],y+ay[base+1],(base)*4.4,0,0);
	Monster.d3d_vertex_texture(im,x+ax[base+2],y+ay[base+2],(base)*4.4,0,1);
	Monster.d3d_vertex_texture(im,x+ax[base+3],y+ay[base+3],(base)*4.4,1,1);
	Monster.d3d_vertex_texture(im,x+ax[base],y+ay[base],(base)*4.4,1,0);
  im.glEnd();
}
}
