package owg.util.opengl.jogamp;

import com.jogamp.opengl.GL;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.HashMap;

import owg.util.euclidian.VXF;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.util.opengl.ImmediateModeWrapper;

/**
 * Draws text in a java.awt.Font through an {@link EGL}, after JOGL's awt TextRenderer: each glyph is rendered once
 * with Java2D into a texture atlas, and strings are drawn as textured quads through the EGL immediate mode.
 * Coordinates are y-up with the baseline at y. The colour and offset producers are asked for every glyph;
 * offsets are scaled and, like SpriteFontRenderer's, point down for positive y.
 */
public class EGLTextRenderer {
	/** Empty border around each glyph in the atlas, so that smoothing does not sample the neighbours */
	private static final int PAD = 1;

	/**
	 * u == -1 means the image is not in the atlas yet. w == 0 means nothing is drawn, only the
	 * advance.
	 */
	private static class Glyph {
		final char c;
		/** Atlas position and size of the glyph image, in texels */
		int u, v, w, h;
		/** Left and top edge of the glyph image relative to the pen position on the baseline, y up */
		int left, top;
		float advance;

		Glyph(char c) {
			this.c = c;
		}
	}

	private final EGL<?> egl;
	private final Font font;
	private final FontRenderContext frc;
	private final boolean antialiased;
	private boolean smoothing = true;
	private GLFont.ColorProducer colorProducer;
	private GLFont.OffsetProducer offsetProducer;

	private final HashMap<Character, Glyph> glyphs = new HashMap<>();
	private final int atlasSize;
	private int atlas = 0;
	/** Shelf packing: next free position and the height of the current shelf */
	private int nextU, nextV, shelfHeight;

	public EGLTextRenderer(EGL<?> egl, Font font, boolean antialiased, boolean useFractionalMetrics) {
		this.egl = egl;
		this.font = font;
		this.antialiased = antialiased;
		this.frc = new FontRenderContext(new AffineTransform(), antialiased, useFractionalMetrics);
		int size = 256;
		// Atlas side is the smallest power of two at least 16 × the font size, within 256 to 2048;
		// size 24 gives 384, so 512.
		while (size < font.getSize() * 16 && size < 2048) {
			size *= 2;
		}
		this.atlasSize = size;
	}

	public EGL<?> getEGL() {
		return egl;
	}

	/** Whether the glyph texture is filtered linearly (true) or by nearest texel. */
	public void setSmoothing(boolean smoothing) {
		this.smoothing = smoothing;
		// Before the atlas exists nothing is set here, because bindAtlas applies the filter when
		// it creates it.
		if (atlas != 0) {
			egl.pushAttribs(EGL.EGL_TEXTURE_BIT);
			bindAtlas();
			applyFilter();
			egl.popAttribs();
		}
	}

	public void setColorProducer(GLFont.ColorProducer colorProducer) {
		this.colorProducer = colorProducer;
	}

	public void setOffsetProducer(GLFont.OffsetProducer offsetProducer) {
		this.offsetProducer = offsetProducer;
	}

	/** The advance of the character. */
	public float getCharWidth(char c) {
		return glyph(c).advance;
	}

	/** Saves the texture binding and the current colour; {@link #end3DRendering()} restores them. */
	public void begin3DRendering() {
		egl.pushAttribs(EGL.EGL_TEXTURE_BIT | EGL.EGL_CURRENT_BIT);
	}

	public void end3DRendering() {
		egl.popAttribs();
	}

	/**
	 * Draws one line of text.
	 * @param s The text
	 * @param lineIndex The line number of the text, passed to the producers
	 * @param x Left end of the baseline
	 * @param y Baseline, y up
	 * @param z Depth
	 * @param scale Size multiplier
	 */
	public void draw3D(CharSequence s, int lineIndex, float x, float y, float z, float scale) {
		final int len = s.length();
		// Put all glyphs of the line into the atlas first; if it fills up, start it over once
		for (int pass = 0; pass < 2; pass++) {
			boolean fits = true;
			for (int i = 0; i < len && fits; i++) {
				fits = upload(glyph(s.charAt(i)));
			}
			if (fits) {
				break;
			}
			glyphs.clear();
			nextU = nextV = shelfHeight = 0;
		}
		bindAtlas();

		ImmediateModeWrapper<?> im = egl.immediateMode();
		im.glBegin(false, GL.GL_TRIANGLES, 3, false, 4, 2);
		final float tm = 1f / atlasSize;
		float pen = x;
		// Runs to i == len so the colour producer is also asked for the index after the last
		// character.
		for (int i = 0; i <= len; i++) {
			if (colorProducer != null) {
				ColorF color = colorProducer.getColor(s, lineIndex, i);
				if (color != null) {
					egl.setColor(color);
				}
			}
			if (i == len) {
				break;
			}
			Glyph g = glyph(s.charAt(i));
			if (g.w > 0) {
				float ox = 0, oy = 0, oz = 0;
				if (offsetProducer != null) {
					VXF o = offsetProducer.getOffset(s, lineIndex, i);
					ox = o.x() * scale;
					// Offsets point down for positive y, while the text is y-up, so y is negated.
					oy = -o.y() * scale;
					oz = o.z() * scale;
				}
				float x0 = pen + g.left * scale + ox, x1 = x0 + g.w * scale;
				float y1 = y + g.top * scale + oy, y0 = y1 - g.h * scale;
				// Row 0 of a glyph image is its top, so the top vertices take t0.
				float s0 = g.u * tm, s1 = (g.u + g.w) * tm, t0 = g.v * tm, t1 = (g.v + g.h) * tm;
				float vz = z + oz;
				// Two counter-clockwise triangles in y-up: (x0,y0) (x1,y0) (x1,y1), then (x0,y0)
				// (x1,y1) (x0,y1).
				vertex(im, x0, y0, vz, s0, t1);
				vertex(im, x1, y0, vz, s1, t1);
				vertex(im, x1, y1, vz, s1, t0);
				vertex(im, x0, y0, vz, s0, t1);
				vertex(im, x1, y1, vz, s1, t0);
				vertex(im, x0, y1, vz, s0, t0);
			}
			// The pen advances even for glyphs without pixels, such as spaces.
			pen += g.advance * scale;
		}
		im.glEnd();
	}

	private static void vertex(ImmediateModeWrapper<?> im, float x, float y, float z, float s, float t) {
		im.glTexCoord2f(s, t);
		im.glVertex3f(x, y, z);
	}

	/** Deletes the glyph texture. */
	public void dispose() {
		if (atlas != 0) {
			egl.deleteTextures(1, new int[] { atlas }, 0);
			atlas = 0;
		}
		glyphs.clear();
	}

	/** The metrics of the character, measured on first use; its image is placed in the atlas by {@link #upload}. */
	private Glyph glyph(char c) {
		Glyph g = glyphs.get(c);
		if (g == null) {
			g = new Glyph(c);
			g.advance = (float) font.getStringBounds(String.valueOf(c), frc).getWidth();
			g.u = -1;
			glyphs.put(c, g);
		}
		return g;
	}

	/** Renders the glyph into the atlas unless it is there or has no pixels. @return false if the atlas is full */
	private boolean upload(Glyph g) {
		// Already in the atlas, or known to be empty.
		if (g.u != -1) {
			return true;
		}
		GlyphVector gv = font.createGlyphVector(frc, String.valueOf(g.c));
		// Control characters get an empty box, so only their advance counts.
		Rectangle b = Character.isISOControl(g.c) ? new Rectangle() : gv.getPixelBounds(frc, 0, 0);
		if (b.isEmpty()) {
			g.u = g.v = g.w = g.h = 0;
			return true;
		}
		int w = b.width + 2 * PAD, h = b.height + 2 * PAD;
		// Shelf packing: when the row is full, a new shelf starts below the tallest glyph of the
		// current one.
		if (nextU + w > atlasSize) {
			nextU = 0;
			nextV += shelfHeight;
			shelfHeight = 0;
		}
		// The glyph is left unchanged with u == -1, so a later pass can still place it.
		if (nextV + h > atlasSize || w > atlasSize) {
			return false;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				antialiased ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, frc.usesFractionalMetrics()
				? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g2.setColor(Color.WHITE);
		// Shifts the glyph so that the top-left of its pixel bounds lands at (PAD, PAD).
		g2.drawGlyphVector(gv, PAD - b.x, PAD - b.y);
		g2.dispose();
		// White premultiplied by coverage
		byte[] rgba = new byte[w * h * 4];
		for (int py = 0; py < h; py++) {
			for (int px = 0; px < w; px++) {
				// Only coverage is used, giving white premultiplied by it: coverage 128 becomes
				// (128, 128, 128, 128).
				byte a = (byte) (img.getRGB(px, py) >>> 24);
				int i = (py * w + px) * 4;
				rgba[i] = rgba[i + 1] = rgba[i + 2] = rgba[i + 3] = a;
			}
		}
		bindAtlas();
		GL gl = egl.getGL();
		// Rows are uploaded tightly packed, w × 4 bytes each.
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, nextU, nextV, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(rgba));
		g.u = nextU;
		g.v = nextV;
		g.w = w;
		g.h = h;
		g.left = b.x - PAD;
		// Converts the image corner back to pen-relative, y-up values. A glyph whose bounds start
		// 10 px above the baseline (b.y = -10) gets top 11.
		g.top = -(b.y - PAD);
		nextU += w;
		shelfHeight = Math.max(shelfHeight, h);
		return true;
	}

	/** Binds the atlas in texture slot 0 through the EGL, creating it on first use. */
	private void bindAtlas() {
		if (atlas == 0) {
			GL gl = egl.getGL();
			int[] t = new int[1];
			gl.glGenTextures(1, t, 0);
			atlas = t[0];
			egl.enableTexture2D(atlas, atlasSize, atlasSize);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			applyFilter();
			// The buffer is all zero, so unused parts of the atlas are transparent.
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA8, atlasSize, atlasSize, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
					ByteBuffer.allocate(atlasSize * atlasSize * 4));
		} else {
			egl.enableTexture2D(atlas, atlasSize, atlasSize);
		}
	}

	private void applyFilter() {
		GL gl = egl.getGL();
		// Applies to whichever texture is bound, which callers make the atlas first.
		int filter = smoothing ? GL.GL_LINEAR : GL.GL_NEAREST;
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, filter);
	}
}
