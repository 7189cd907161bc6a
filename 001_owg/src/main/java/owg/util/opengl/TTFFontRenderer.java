/*
 * Draws text with an AWT font through a text rasterizer created on first use. Drawing must sit
 * between begin, which creates the rasterizer, saves the projection and modelview matrices and
 * mirrors y, and end, which restores them; each render method wraps that pair around a draw call.
 * Widths come from AWT string bounds in a fixed identity context, or from the rasterizer per
 * character once it exists, and line height derives from the width of 'm'. Static helpers truncate
 * with "..." or word-wrap for any GLFont, and loaded font files are cached by name.
 */
package owg.util.opengl;

import com.jogamp.opengl.GLContext;

import java.awt.Font;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.HashMap;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.jogamp.EGLTextRenderer;

/**
 * Class for rendering strings with truetype font.
 *
 */
public class TTFFontRenderer implements GLFont {
	/**
	 * Identity transform without antialiasing or fractional metrics, so measured widths do not
	 * depend on screen transforms.
	 */
	private static final FontRenderContext NULL_FRC = new FontRenderContext(new AffineTransform(), // Identity
			false, // Turn off antialiasing
			false); // No fractional metrics
	/**
	 * Base directory getFont resolves names against.
	 */
	public static File FONT_DIRECTORY = new File("res/fonts/");

	/**
	 * Keyed by file name without extension; accessed only inside the synchronized getFont.
	 */
	private static HashMap<String, Font> fonts = new HashMap<>();
	public final float lineSeparation;
	public final boolean antialiased;
	/**
	 * Set by dispose or finalize; forceInitialization checks it only when assertions are enabled.
	 */
	private boolean disposed = false;

	/**
	 * Pixel offset applied in begin after the y axis is mirrored.
	 */
	private final Point offset;
	private final Font font;
	private EGLTextRenderer rasterizer;
	private ColorProducer colorP;
	private OffsetProducer offsetP;

	public TTFFontRenderer(Font font, ColorF color, boolean antialiased) {
		// Default line spacing is 1.5 times the 'm' width.
		this(font, 1.5f, color, antialiased, 0, 0);
	}

	public TTFFontRenderer(Font font, float lineSeparation, ColorF color, boolean antialiased) {
		this(font, lineSeparation, color, antialiased, 0, 0);
	}
	public TTFFontRenderer(Font font, float lineSeparation, ColorF color, boolean antialiased, int xOffset, int yOffset) {
		this.offset = new Point(xOffset, yOffset);
		this.font = font;
		this.colorP = new PlainColor(color);
		this.lineSeparation = lineSeparation;
		this.antialiased = antialiased;
	}

	public TTFFontRenderer(Font font, int style, int size, float lineSeparation, ColorF color, boolean antialiased) {
		this(font, style, size, lineSeparation, color, antialiased, 0, 0);
	}

	public TTFFontRenderer(Font font, int style, int size, float lineSeparation, ColorF color, boolean antialiased,
			int xOffset, int yOffset) {
		this(font.deriveFont(style, size), lineSeparation, color, antialiased, xOffset, yOffset);
	}

	@Override
	public void setColorProducer(ColorProducer colorP) {
		this.colorP = colorP;
		// Without a rasterizer yet, the producer is handed over when forceInitialization creates
		// it.
		if (rasterizer != null)
			rasterizer.setColorProducer(colorP);
	}

	@Override
	public ColorProducer getColorProducer() {
		return colorP;
	}

	public void begin() {
		// Uses the GL context current on the calling thread.
		begin(EGL.getEGL(GLContext.getCurrentGL()));
	}

	public void forceInitialization(EGL<?> egl) {
		assert !disposed : this + " has been disposed and cannot be used.";
		// Only the first call creates the rasterizer, so its EGL is the one end later restores
		// matrices on.
		if (rasterizer == null) {
			rasterizer = new EGLTextRenderer(egl, font, antialiased, false);
			rasterizer.setSmoothing(antialiased);
			rasterizer.setColorProducer(colorP);
			rasterizer.setOffsetProducer(offsetP);
		}
	}

	public void begin(EGL<?> egl) {
		forceInitialization(egl);

		// Save projection and modelview matrices
		egl.projectionMatrix().push();
		MatrixStack um = egl.modelviewMatrix();
		um.push();

		// Mirroring y lets draw pass negated y values; yOffset is negated so positive offsets move
		// text the same way as positive y.
		rasterizer.begin3DRendering();

		// Flip the y axis and apply the pixel offset
		um.scalef(1, -1, 1);
		um.translatef(offset.x, -offset.y, 0);
	}

	public void end() {
		// Takes the EGL from the rasterizer, so a begin must come first.
		rasterizer.end3DRendering();

		// Restore matrices
		EGL<?> egl = rasterizer.getEGL();
		egl.modelviewMatrix().pop();
		egl.projectionMatrix().pop();
	}

	@Override
	public void renderTruncated(EGL<?> egl, String text, float x, float y, Compass orientation, float maxWidth) {
		begin(egl);
		drawTruncated(text, x, y, orientation, maxWidth);
		end();
	}

	public void renderTruncated(EGL<?> egl, String[] text, float x, float y, Compass orientation, float maxWidth) {
		begin(egl);
		drawTruncated(text, x, y, orientation, maxWidth);
		end();
	}

	@Override
	public void renderConstrained(EGL<?> egl, String text, float x, float y, Compass orientation, float maxWidth) {
		begin(egl);
		drawConstrained(text, x, y, orientation, maxWidth);
		end();
	}

	public void renderConstrained(EGL<?> egl, String[] text, float x, float y, Compass orientation, float maxWidth) {
		begin(egl);
		drawConstrained(text, x, y, orientation, maxWidth);
		end();
	}

	@Override
	public void render(EGL<?> egl, String text, float x, float y, Compass orientation) {
		begin(egl);
		draw(text, x, y, orientation);
		end();
	}

	@Override
	public void render(EGL<?> egl, CharSequence[] text, float x, float y, Compass orientation) {
		begin(egl);
		draw(text, x, y, orientation, 1);
		end();
	}

	public void draw(String string, float x, float y) {
		draw(string, x, y, Compass.NORTHWEST);
	}

	public void draw(String string, float x, float y, Compass orientation) {
		draw(string, x, y, orientation, 1);
	}

	public void draw(String string, float x, float y, Compass orientation, float scale) {
		draw(string.split("\n", -1), x, y, orientation, scale);
	}

	/**
	 * Replaces each too-wide line with its longest prefix that still fits with "..." appended,
	 * growing one character at a time, or with "" when "..." alone does not fit. The given array
	 * is modified and returned.
	 */
	public static String[] getTruncatedText(GLFont font, String[] lines, float maxWidth) {
		String appendix;

		for (int i = 0; i < lines.length; i++) {
			if (font.getStringWidth(lines[i]) > maxWidth) {
				appendix = "...";
				if (font.getStringWidth(appendix) > maxWidth)
					lines[i] = "";
				else {
					StringBuilder prefix = new StringBuilder();

					String line = lines[i];
					for (int len = 0; len < line.length(); len++) {
						prefix.append(line.charAt(len));

						if (font.getStringWidth(prefix + appendix) > maxWidth) {
							// Drops the character that caused the overflow.
							prefix.setLength(prefix.length() - 1);
							break;
						}
					}

					lines[i] = prefix.toString() + appendix;
				}
			}
		}
		return lines;
	}

	public String[] getTruncatedText(String[] lines, float maxWidth) {
		return getTruncatedText(this, lines, maxWidth);
	}

	public String[] getTruncatedText(String text, float maxWidth) {
		return getTruncatedText(text.split("\n", -1), maxWidth);
	}

	public void drawTruncated(String[] text, float x, float y, Compass orientation, float maxWidth) {
		// Joining and then splitting in getTruncatedText gives back the same lines.
		drawTruncated(Calc.join(text, 0, text.length, "\n"), x, y, orientation, maxWidth);
	}

	public void drawTruncated(String text, float x, float y, Compass orientation, float maxWidth) {
		draw(getTruncatedText(text, maxWidth), x, y, orientation, 1);
	}

	public String getConstrainedText(String[] text, int maxWidth, LineBreakListener lbl) {
		return getConstrainedText(Calc.join(text, 0, text.length, "\n"), maxWidth, lbl);
	}

	/**
	 * Wraps only when the whole text is at least maxWidth wide, measuring each growing line with
	 * the font. Breaks land at the last space (removed) or before the overflowing character;
	 * newlines end a line without a listener report. With 10 per char and maxWidth 35, "ab cd"
	 * becomes "ab\ncd" and the listener gets (0,3), a count that includes the dropped space.
	 */
	public static String getConstrainedText(GLFont font,String text, float maxWidth, LineBreakListener lbl) {
		String result = "";

		String toPrint = text;
		int lineNumber = 0, lineStartIndex = 0, lastSpaceIndex = -1, lineEndIndex = -1, prevLineStartIndex;

		// Only wrap if the text does not fit as it is
		if (font.getStringWidth(text) >= maxWidth) {
			// Compute the positions where the text should wrap to the next
			// line
			int i;
			for (i = 0; i < text.length(); i++) {

				if (text.charAt(i) == ' ')
					lastSpaceIndex = i;

				// If the linebreak is an enter
				if (text.charAt(i) == '\n')
					lineEndIndex = i;
				// If an entire line of characters is not displayable
				else if (font.getStringWidth(text.subSequence(lineStartIndex, i + 1).toString()) >= maxWidth) {
					// Cut at the last space if a space exists
					// Otherwise cut the long word
					if (lastSpaceIndex == -1)
						lineEndIndex = i;
					else
						lineEndIndex = lastSpaceIndex;
				}

				if (lineEndIndex != -1) {
					// Append formatted string
					prevLineStartIndex = lineStartIndex;
					if (lineStartIndex == 0)
						result = text.substring(lineStartIndex, lineEndIndex);
					else
						result += "\n" + text.substring(lineStartIndex, lineEndIndex);

					// Update starting index
					if (lastSpaceIndex == lineEndIndex || text.charAt(lineEndIndex) == '\n')
						lineStartIndex = lineEndIndex + 1;
					else
						lineStartIndex = lineEndIndex;

					// Record linebreak
					if (lbl != null && text.charAt(i) != '\n')
						lbl.lineBroken(lineNumber, lineStartIndex - prevLineStartIndex);

					// Reset so the next line looks only for its own spaces.
					lineEndIndex = lastSpaceIndex = -1;
					lineNumber++;
				}
			}

			// Add remaining portion of text
			result += "\n" + text.substring(lineStartIndex, text.length());
			// The tail always follows a newline, so text ending in "\n" gets an empty last line,
			// as split with -1 would give.
			toPrint = result;
		}
		return toPrint;
	}

	public String getConstrainedText(String text, float maxWidth, LineBreakListener lbl) {
		return getConstrainedText(this, text, maxWidth, lbl);
	}

	public void drawConstrained(String[] text, float x, float y, Compass orientation, float maxWidth) {
		drawConstrained(Calc.join(text, 0, text.length, "\n"), x, y, orientation, maxWidth);
	}

	public void drawConstrained(String text, float x, float y, Compass orientation, float maxWidth) {
		// The color producer also serves as the break listener.
		draw(getConstrainedText(text, maxWidth, colorP), x, y, orientation);
	}

	public void draw(CharSequence[] strings, float x, float y, Compass orientation, float scale) {
		assert rasterizer != null : "Must call begin before using this method!";
		// Shifts the whole block by its scaled height times the orientation's vertical factor.
		final float yOff = -getStringHeight(strings.length) * orientation.dy * scale;

		for (int i = 0; i < strings.length; i++) {
			float xOff = -getLineWidth(strings[i]) * orientation.dx * scale;
			float lineYOffset = getLineHeight() * i;
			// First line sits (lineHeight + unseparated)/2 below the block top: 'm' width 10 and
			// separation 1.5 give 12.5, with 15 more per later line.
			lineYOffset += (getLineHeight()+getUnseparatedLineHeight()) / 2f;
			// Coordinates are cut to whole pixels, and y is negated to match the mirrored axis;
			// the line index goes to the rasterizer with each line.
			rasterizer.draw3D(strings[i], i, (int) (x + xOff), (int) (-y - yOff - scale * lineYOffset), 0, scale);
		}
	}

	@Override
	public float getStringHeight(String string) {
		if (string == null)
			return 0;
		return getStringHeight(string.split("\n", -1).length);
	}

	public float getStringHeight(int lines) {
		return lines * getLineHeight();
	}

	@Override
	public float getUnseparatedLineHeight() {
		// Uses the width of 'm' as the unseparated line height.
		return getCharWidth('m');
	}

	@Override
	public float getLineHeight() {
		return getCharWidth('m') * lineSeparation;
	}

	@Override
	public float getStringWidth(String string) {
		if (string == null)
			return 0;
		return getStringWidth(string.split("\n", -1));
	}

	@Override
	public float getStringWidth(CharSequence[] strings) {
		float maxWidth = 0;
		for (int i = 0; i < strings.length; i++)
			maxWidth = Math.max(maxWidth, getLineWidth(strings[i]));
		return maxWidth;
	}

	@Override
	public float getLineWidth(CharSequence string) {
		int len = 0;
		// Control characters are left out, so tabs and newlines add no width.
		char[] chars = new char[string.length()];

		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// If not control, add to string
			if (!Character.isISOControl(c))
				chars[len++] = c;
		}
		
		if (len==0)
			return 0;

		final float candWidth = (float) font.getStringBounds(chars, 0, len, NULL_FRC).getWidth();
		// Rounded up to whole pixels.
		return (float) Math.ceil(candWidth);
	}

	@Override
	public int getSize() {
		return font.getSize();
	}

	@Override
	public float getCharWidth(char c) {
		// Before the first begin, widths come from AWT bounds; afterwards the rasterizer supplies
		// them, so results may differ.
		if (rasterizer == null)
			return (float) font.getStringBounds(String.valueOf(c), NULL_FRC).getWidth();
		return rasterizer.getCharWidth(c);
	}

	/**
	 * Retrieves the font from the table of created fonts. Creates new font if
	 * not in the table
	 * 
	 * @param ttfFileName font file name without the .ttf extension
	 * @return the font, or null if it could not be created
	 */
	public static synchronized Font getFont(String ttfFileName) {
		// Failed loads return null and are not stored, so a missing file is tried again on every
		// call.
		if (fonts.containsKey(ttfFileName))
			return fonts.get(ttfFileName);

		try {
			Font font = Font.createFont(Font.TRUETYPE_FONT,
					new File(FONT_DIRECTORY, ttfFileName + ".ttf"));

			fonts.put(ttfFileName, font);
			return font;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + font + ")";
	}

	@SuppressWarnings("deprecation")
	@Override
	public void finalize() {
		synchronized (this) {
			if (rasterizer != null) {
				// Hand disposal over to the renderer's EGL
				final EGLTextRenderer r = rasterizer;
				r.getEGL().invokeLater(new Runnable() {
					@Override
					public void run() {
						r.dispose();
					}
				});
				rasterizer = null;
			}
			disposed = true;
		}
	}

	public synchronized void dispose() {
		// A repeated dispose only prints a message.
		if (disposed) {
			System.err.println(this + " already disposed!");
		} else {
			if (rasterizer != null) {
				rasterizer.dispose();
				rasterizer = null;
			}
		}
		disposed = true;
	}

	@Override
	public void setOffsetProducer(OffsetProducer offset) {
		offsetP = offset;

		if (rasterizer != null)
			rasterizer.setOffsetProducer(offsetP);

	}

	@Override
	public float getLineSeparation() {
		return lineSeparation;
	}
}
