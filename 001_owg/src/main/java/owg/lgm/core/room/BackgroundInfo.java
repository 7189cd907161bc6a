/*
 * Holds one room background layer's settings and draws it through EGL. step() moves the layer by
 * its per-step speed, and render() draws it with the layer's alpha. render() looks up the
 * Background by name and caches it, then draws it in one of two ways. It either stretches the
 * image over the whole room, or tiles it along either axis around the current view. renderColumn()
 * draws the vertical run for each horizontal tile.
 */
package owg.lgm.core.room;

import owg.lgm.core.Background;
import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.EGL;

public class BackgroundInfo {
	public boolean visible;
	public boolean foreground;
	public String background;
	public int x, y, hspeed, vspeed;
	public boolean tileX, tileY, stretch;
	public double alpha = 1;

	/**
	 * Cached lookup of the name in background. Being transient keeps it out of serialization, and
	 * it is reloaded when the name changes.
	 */
	private transient Background bg;

	public void step() {
		x += hspeed;
		y += vspeed;
	}

	public void render(Room room, EGL<?> egl) {
		MatrixStack mv = egl.modelviewMatrix();
		MatrixStack tm = egl.textureMatrix();

		egl.setColor(1, 1, 1, (float) alpha);

		if (bg == null || !bg.name.equals(background)) {
			bg = room.man.game.backgrounds.backgrounds.get(background);
			if (bg == null) {
				throw new RuntimeException("Warning: no such background: " + background);
			}
		}

		egl.enableTexture2D(0, bg.getTexture(), bg.getTextureWidth(), bg.getTextureHeight());
		tm.push();
		// Maps the unit square onto just the image's part of the texture, which may be larger than
		// the image.
		tm.scalef((float) bg.getWidth() / bg.getTextureWidth(), (float) bg.getHeight() / bg.getTextureHeight(), 1);

		if (stretch) {
			mv.push();
			mv.scalef(room.metadata.WIDTH, room.metadata.HEIGHT, 1);
			egl.nwSquare.render();
			mv.pop();
		} else {
			mv.push();
			int baseX = x;
			int baseY = y;
			int vi = room.man.getViewIndex();
			int xview = room.man.getXView(vi);
			int yview = room.man.getYView(vi);
			int wview = room.man.getWView(vi);
			int hview = room.man.getHView(vi);
			if (tileX) {
				// Calc.cyclic gets the range from one image width left of the view's x up to the
				// view's x, so the first tile sits near the view's left edge.
				baseX = Calc.cyclic(baseX, xview - bg.getWidth(), xview);
			}
			if (tileY) {
				baseY = Calc.cyclic(baseY, yview - bg.getHeight(), yview);
			}
			mv.translatef(baseX, baseY, 0);
			// After this scale, one unit is one image, so the translations by 1 below step exactly
			// one tile.
			mv.scalef(bg.getWidth(), bg.getHeight(), 1);
			if (tileX) {
				// Draws wview/width + 2 columns, which covers the view even when it starts an
				// image width early; for example, width 256 and wview 640 give i from 3 down to 0,
				// so four columns.
				for (int i = wview / bg.getWidth() + 1; i >= 0; i--) {
					renderColumn(mv, egl, hview);
					mv.translatef(1, 0, 0);
				}
			} else {
				renderColumn(mv, egl, hview);
			}
			mv.pop();
		}

		tm.pop();
	}

	private void renderColumn(MatrixStack mv, EGL<?> egl, int hview) {
		if (tileY) {
			// The push and pop put each column's start back at the same y before the caller moves
			// right.
			mv.push();
			for (int i = hview / bg.getHeight() + 1; i >= 0; i--) {
				egl.nwSquare.render();
				mv.translatef(0, 1, 0);
			}
			mv.pop();
		} else {
			egl.nwSquare.render();
		}
	}
};
