/*
 * Tracks the current font, its renderer and a text alignment, and draws text with them in the
 * current EGL colour. Renderers are cached per Font, so returning to a font reuses its renderer.
 * Setting the font, setting the alignment and drawing all act on this shared per-instance state.
 */
package owg.lgm.core;

import java.awt.Font;
import java.io.File;
import java.util.HashMap;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.TTFFontRenderer;

public class FontManager {
	/**
	 * Built with size(12), which is 17.
	 */
	public static final Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, size(12));
	
	private HashMap <String, Font> fontCache = new HashMap <String, Font> ();
	private HashMap <Font, TTFFontRenderer> rendererCache = new HashMap <Font, TTFFontRenderer> ();	
	
	private TTFFontRenderer getRenderer(Font font) {
		TTFFontRenderer r = rendererCache.get(font);
		if (r == null) {
			r = new TTFFontRenderer(font, ColorF.WHITE, false);
			rendererCache.put(font, r);
		}
		return r;
	}	
	
	
	/**
	 * valign picks the row and halign picks the column, each in 0 to 2; any other value throws
	 * when text is drawn.
	 */
	private static Compass[][] alignment = { {Compass.NORTHWEST, Compass.NORTH, Compass.NORTHEAST}, {Compass.WEST, Compass.CENTER, Compass.EAST}, {Compass.SOUTHWEST, Compass.SOUTH, Compass.SOUTHEAST}};
	
	private int halign = 0;
	private int valign = 0;
	
	private Font currentFont = DEFAULT_FONT;
	/**
	 * Must come after rendererCache in the field list, because this initializer calls getRenderer.
	 */
	private TTFFontRenderer currentRenderer = getRenderer(currentFont);
	
	/**
	 * A name ending in .ttf is loaded from the game's fonts directory at the given style and size,
	 * and a failure is rethrown. Any other name builds a Font by family name.
	 */
	public void draw_set_font(String fontName, int style, int size) {
		Font font = fontCache.get(fontName);
		if (font == null) {
			if (fontName.endsWith(".ttf")) {
				try {
					font = Font.createFont(Font.TRUETYPE_FONT, new File(Game.game.fontsDir, fontName)).deriveFont(style, (float)size);						
				}catch (Exception e) {
					throw new RuntimeException("Failed to load font " + fontName + "!", e);
				}
			}
			else font = new Font(fontName, style, size);
		}
		draw_set_font(font);
	}
		
	/**
	 * A null font falls back to DEFAULT_FONT.
	 */
	public void draw_set_font(Font font) {
		if (font == null) font = DEFAULT_FONT;
		currentFont = font;
		currentRenderer = getRenderer(font);
	}
	
	public void draw_set_halign(int halign) {
		this.halign = halign;
	}
	
	public void draw_set_valign(int valign) {
		this.valign = valign;
	}
	
	public void draw_text(double x, double y, String text) {
		Compass alignment = getAlignment();
		EGL <?> egl = Game.game.roomManager.getEGL();
		currentRenderer.setColor(egl.getColor());
		currentRenderer.render(egl, text, (float)x, (float)y, alignment);
	}
	
	private Compass getAlignment() {
		return alignment[valign][halign];
	}
	
	public double string_width(String string) {
		return currentRenderer.getStringWidth(string);
	}
	
	public double string_height(String string) {
		return currentRenderer.getStringHeight(string);
	}
	
	/**
	 * Scales by 10/7 with integer division, so 12 gives 120/7 = 17.
	 */
	public static int size(int ptSize) {
		return (ptSize * 10) / 7;
	}

	/**
	 * Translation comes first so that the rotation and scale pivot on (x, y). The angle is in
	 * degrees and rotates about the -z axis, and the pushed matrix is popped after drawing.
	 */
	public void draw_text_transformed(double x, double y, String string, double xscale, double yscale, double angle) {
		EGL <?> egl = Game.game.roomManager.getEGL();
		MatrixStack mv = egl.modelviewMatrix();
		mv.push();
			mv.translated(x, y, 0);
			mv.rotated(Calc.toRad(angle), 0, 0, -1);
			mv.scaled(xscale, yscale, 0);
			draw_text(0, 0, string);
		mv.pop();	
	}
}
