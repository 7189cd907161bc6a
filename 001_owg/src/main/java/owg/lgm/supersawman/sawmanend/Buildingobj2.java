/*
 * Builds a building with nmb storeys. Its wall geometry is created once in createImpl and kept in
 * a GLRenderable, and render replays it each frame with a vine texture and a brick texture. Each
 * storey has four random corners, one in each quadrant around x,y. Walls join each storey to the
 * one above it, and a flat quad caps the top storey. Once phs is 1, nice rises by 0.1 per step up
 * to nmb, and render uses nice/nmb as the vine alpha and 1 minus that as the brick alpha.
 */
package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Background;
import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.util.Calc;
import owg.util.opengl.EGL;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;

public class Buildingobj2 extends Entity {
public int phs;
public int nmb;
public double nice;
public GLRenderable me;
public Buildingobj2(double x, double y) {
  this(x,y,0,false,true,true, "MaskMask", "MaskMask");
}
public Buildingobj2(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
      String sprite, String mask) {
  super(x,y,depth,persistent,solid,visible, sprite, mask);
}
public void createImpl() {
  nice = 0;
  phs = 0;
  int base = 0;
  nmb = 1 + (int)Math.ceil(Calc.random(6));
  // Four random corners per storey
  double[] ax = new double[nmb*4], ay = new double[nmb*4];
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
  EGL<?> egl = Game.game.roomManager.getEGL();
  ImmediateModeWrapper<?> im = egl.immediateMode();
  // The geometry is recorded once here and stored in me, so render only binds a texture and
  // replays it.
  me = im.glBegin(true, 6, 3, false, 0, 2);
  base = 0;
  // Walls between consecutive storeys, then the roof
  for (int i = 0; i < nmb - 1; i++) {
		// Each quad joins corners base..base+3 at height base*4.4 to corners base+4..base+7 at
		// (base+4)*4.4. For storey 1, base is 4, so the wall spans heights 17.6 to 35.2.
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
    base = base + 4;
  }
	// After the loop base is 4*(nmb-1), so the roof uses the top storey's corners at height
	// 17.6*(nmb-1).
	Monster.d3d_vertex_texture(im,x+ax[base+1],y+ay[base+1],(base)*4.4,0,0);
	Monster.d3d_vertex_texture(im,x+ax[base+2],y+ay[base+2],(base)*4.4,0,1);
	Monster.d3d_vertex_texture(im,x+ax[base+3],y+ay[base+3],(base)*4.4,1,1);
	Monster.d3d_vertex_texture(im,x+ax[base],y+ay[base],(base)*4.4,1,0);
  im.glEnd();
}
public void stepImpl() {
  if (phs == 1 && nice < nmb) nice = nice + 0.1;
}
public void render() {
  Monster.draw_set_color(16777215);
  EGL<?> egl = Game.game.roomManager.getEGL();
  if (nice > 0) {
    // For example, with nmb 5 and nice 2.5, vines draw at alpha 0.5.
    Monster.draw_set_alpha(nice/nmb);
    Background bg = Monster.background_get("vinestx2");
    egl.enableTexture2D(bg.getTexture(), bg.getTextureWidth(), bg.getTextureHeight());
    me.render();
  }
  if (nice < 0.99) {
    Monster.draw_set_alpha(1-nice/nmb);
    Background bg = Monster.background_get("mursteintx2");
    egl.enableTexture2D(bg.getTexture(), bg.getTextureWidth(), bg.getTextureHeight());
    me.render();
  }
  Monster.draw_set_alpha(1);
}
}
