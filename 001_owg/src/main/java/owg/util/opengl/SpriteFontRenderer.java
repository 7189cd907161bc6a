/*
 * Draws text from a fixed-grid glyph sheet: every character gets the same cell, sized from the
 * texture's frame width and height, and advances by that width times charSeparation whatever the
 * character. The texture is resolved by name on first use and made non-repeating once an EGL is
 * available. A single square is built at the first render and reused for every glyph by switching
 * the bound texture frame. All render overloads end in the array version, which positions the
 * block by the Compass orientation and asks the color and optional offset producers for each
 * character index.
 */
package owg.util.opengl;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.VXF;
import owg.util.opengl.models.HPRF;

/**
 * Class for rendering strings with a sprite sheet font.
 *
 */
public class SpriteFontRenderer implements GLFont {
	/**
	 * Drawn as an untextured cell in the current color instead of as a sheet frame.
	 */
	public static char SOLID_BLOCK = '\u2588';

	/** Underlying spritesheet. */
	private Tex fontTexture;
	/**
	 * Stays false while measurements call tex with a null EGL, so the repeat setting is applied at
	 * the first render.
	 */
	private boolean texConfigured;
	/** Function object to compute color of character at given index. */
	private ColorProducer colorP;
	/** Function object to compute offset of character at given index. */
	private OffsetProducer offsetP;

	/** Associate Box being used for glyph rendering. */
	private HPRF box;

	/** Name of the font texture in use. */
	private String fontName;

	// Spacing
	private float lineSeparation, charSeparation;

	/**
	 * Code of the sheet's first frame; a character's frame is its code minus this value, taken
	 * modulo the frame count.
	 */
	private char startChar;

	/**
	 * With a name only, the texture is looked up lazily in tex rather than here.
	 */
	public SpriteFontRenderer(String fontName, char startChar, ColorF color, float charSeparation, float lineSeparation) {
		this(fontName, null, startChar, color, charSeparation, lineSeparation);
	}

	public SpriteFontRenderer(Tex fontTexture, char startChar, ColorF color, float charSeparation,
			float lineSeparation) {
		this(fontTexture.name, fontTexture, startChar, color, charSeparation, lineSeparation);
	}

	protected SpriteFontRenderer(String fontName, Tex fontTexture, char startChar, ColorF color, float charSeparation,
			float lineSeparation) {
		this.fontName = fontName;
		this.fontTexture = fontTexture;
		this.texConfigured = false;
		this.startChar = startChar;
		this.colorP = new PlainColor(color);
		this.charSeparation = charSeparation;
		this.lineSeparation = lineSeparation;
	}

	@Override
	public void render(EGL<?> egl, String string, float x, float y, Compass orientation) {
		render(egl, string, x, y, orientation, 1, 1, 0);
	}

	public void render(EGL<?> egl, String string, float x, float y, Compass orientation, float xScale, float yScale,
			float angle) {
		// The -1 limit keeps trailing empty strings, so "a\n" becomes two lines and the empty last
		// line still counts toward height.
		render(egl, string.split("\n", -1), x, y, orientation, xScale, yScale, angle);
	}

	@Override
	public void render(EGL<?> egl, CharSequence[] strings, float x, float y, Compass orientation) {
		render(egl, strings, x, y, orientation, 1, 1, 0);
	}

	public void render(EGL<?> egl, CharSequence[] strings, float x, float y, Compass orientation, float xScale,
			float yScale, float angle) {

		final boolean hasOffsetProducer = offsetP != null;

		// Push attribs
		egl.pushAttribs(EGL.EGL_TEXTURE_BIT | EGL.EGL_CURRENT_BIT);

		// Setup
		Tex font = tex(egl);
		// The square covers one unseparated cell and is built once from the first texture's size,
		// so later separation changes do not resize it.
		if (box == null)
			box = PrimitiveFactory.genSquare(egl, 0, 0, font.getWidth(), font.getHeight(), font.xMult, font.yMult);

		// Do first (outer) translation
		MatrixStack m = egl.modelviewMatrix();
		m.push();
		m.translatef(x, y, 0);

		// Apply rotation
		m.rotatef(angle, 0, 0, -1);

		// Apply scaling
		m.scalef(xScale, yScale, 1);

		// Apply dimensions
		m.translatef(0, -getStringHeight(strings.length) * orientation.dy, 0);
		// Centers the cell in its separated line: cell height 8 and lineSeparation 1.5 give line
		// height 12 and a shift of (12-8)/2 = 2.
		m.translatef(0, (getLineHeight() - getUnseparatedLineHeight()) / 2f, 0);

		// Render each line
		for (int py = 0; py < strings.length; py++) {
			// Per-line scope so the alignment shift and character advances are undone before the
			// next line. The shift that follows is (lineWidth - (charSeparation-1)*cellWidth) *
			// dx: 3 chars, cell 8, separation 1.25 give 28 - 2 = 26.
			m.push();
			// Interior (inner) translation starting at left of string
			m.translatef(-(getLineWidth(strings[py]) - (charSeparation - 1) * font.getWidth()) * orientation.dx, 0, 0);

			// Render all of the characters in the string
			for (int px = 0; px < strings[py].length(); px++) {
				// Offset
				if (hasOffsetProducer) {
					// Pushed per character so the offset moves only this glyph; the matching pop
					// comes before the advance.
					m.push();
					VXF offset = offsetP.getOffset(strings[py], py, px);
					m.translatef(offset.x(), offset.y(), offset.z());
				}

				// Color
				ColorF color = colorP.getColor(strings[py], py, px);
				// A null color keeps whatever color was set last.
				if (color != null) {
					egl.setColor(color);
				}

				// Append char
				char c = strings[py].charAt(px);

				// When SOLID_BLOCK is not below startChar, the next check also draws a textured
				// frame over this box.
				if (c == SOLID_BLOCK) {
					egl.disableTexture();
					box.render();
				}

				// Codes below startChar draw nothing but still advance; codes past the sheet wrap,
				// so with 96 frames startChar+100 uses frame 4.
				if (c >= startChar) {
					egl.enableTexture2D(font, (c - startChar) % font.length);
					box.render();
				}

				// Revert offset
				if (hasOffsetProducer) {
					m.pop();
				}

				// Update location
				m.translatef(getCharWidth(), 0, 0);

			}
			// Visit potential final color associated with newline.
			ColorF nlColor = colorP.getColor(strings[py], py, strings[py].length());
			// One extra query at index equal to the line length lets a color placed on the newline
			// carry into the next line.
			if (nlColor != null) {
				egl.setColor(nlColor);
			}
			m.pop();
			// After the pop restores the line start, step down one separated line.
			m.translatef(0, getLineHeight(), 0);
		}
		m.pop();

		// Pop attribs
		egl.popAttribs();
	}

	@Override
	public void renderTruncated(EGL<?> egl, String text, float x, float y, Compass orientation, float maxWidth) {
		final String[] lines = text.split("\n", -1);
		if (getStringWidth(lines) > maxWidth) {
			// Characters that fit, counting the last cell without trailing spacing: width 40, cell
			// 8, separation 1.25 give 40/10 - (1-1.25) = 4.25, so 4. Longer lines keep maxChars-3
			// characters plus "..."; below 3, every line is blanked.
			int maxChars = (int) ((maxWidth / getCharWidth()) - (1f - charSeparation));
			for (int i = 0; i < lines.length; i++)
				if (maxChars >= 3) {
					if (lines[i].length() > maxChars)
						lines[i] = lines[i].substring(0, maxChars - 3) + "...";
				} else
					lines[i] = "";
			render(egl, lines, x, y, orientation, 1, 1, 0);
		} else {
			render(egl, text, x, y, orientation, 1, 1, 0);
		}
	}

	/**
	 * Measurement methods pass null, so they can resolve the texture without touching GL state.
	 */
	private Tex tex(EGL<?> egl) {
		if (fontTexture == null)
			fontTexture = TextureLib.tex(fontName);

		if (!texConfigured && egl != null) {
			fontTexture.setRepeating(egl, false, false);
			texConfigured = true;
		}

		return fontTexture;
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
		return tex(null).getHeight();
	}

	@Override
	public float getLineHeight() {
		return tex(null).getHeight() * lineSeparation;
	}

	public float getCharHeight() {
		return (tex(null).getHeight());
	}

	@Override
	public float getStringWidth(String string) {
		if (string == null)
			return 0;
		return getStringWidth(string.split("\n", -1));
	}

	@Override
	public float getLineWidth(CharSequence string) {
		if (string.length() == 0)
			return 0;
		// First character takes a full cell, each further one an advance: 3 chars, cell 8,
		// separation 1.25 give 8 + 10*2 = 28.
		return tex(null).getWidth() + getCharWidth() * (string.length() - 1);
	}

	@Override
	public float getStringWidth(CharSequence[] strings) {
		float maxWidth = 0;
		// Empty lines are skipped; an empty array measures 0.
		for (int i = 0; i < strings.length; i++)
			if (strings[i].length() > 0)
				maxWidth = Math.max(maxWidth, getLineWidth(strings[i]));
		return maxWidth;
	}

	@Override
	public float getCharWidth(char c) {
		return getCharWidth();
	}

	public float getCharWidth() {
		return tex(null).getWidth() * charSeparation;
	}

	@Override
	public void setColorProducer(ColorProducer color) {
		this.colorP = color;
	}

	@Override
	public ColorProducer getColorProducer() {
		return colorP;
	}

	@Override
	public int getSize() {
		return tex(null).getHeight();
	}

	@Override
	public void renderConstrained(EGL<?> egl, String text, float x, float y, Compass orientation, float maxWidth) {
		// The color producer also serves as the break listener, so it is told where wrapping
		// inserts breaks.
		render(egl, getConstrainedText(text, maxWidth, colorP), x, y, orientation);
	}

	public int getNumChars() {
		return tex(null).length;
	}

	public int getEndChar() {
		// One past the last code the sheet covers.
		return startChar + tex(null).length;
	}

	@Override
	public void setOffsetProducer(OffsetProducer offset) {
		this.offsetP = offset;

	}

	public void setLineSeparation(float sep) {
		this.lineSeparation = sep;
	}

	@Override
	public float getLineSeparation() {
		return lineSeparation;
	}

	public void setCharSeparation(float sep) {
		this.charSeparation = sep;
	}

	public float getCharSeparation() {
		return charSeparation;
	}

	public String getConstrainedText(String[] text, float maxWidth, LineBreakListener lbl) {
		return getConstrainedText(Calc.join(text, 0, text.length, "\n"), maxWidth, lbl);
	}

	/**
	 * Wraps greedily at maxWidth/advance characters, breaking at the last space (dropped) or
	 * mid-word, and reports each inserted break with the characters kept; existing newlines reset
	 * the count unreported. Advance 10, width 40 turns "ab cd ef" into "ab\ncd\nef" with reports
	 * (0,2) and (1,2).
	 */
	public String getConstrainedText(String text, float maxWidth, LineBreakListener lbl) {
		int lineStartPos = 0, lastSpace = -1, lineNo = 0;
		StringBuilder output = new StringBuilder();

		int maxChars = (int) (maxWidth / getCharWidth());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			if (c == ' ')
				lastSpace = i;

			if (c == '\n') {
				output.append(text.substring(lineStartPos, i + 1));
				lineStartPos = i + 1;
				lastSpace = -1;
				lineNo++;
			} else if (i >= lineStartPos + maxChars) {
				if (lastSpace == -1) {
					output.append(text.substring(lineStartPos, i));
					output.append('\n');
					if (lbl != null)
						lbl.lineBroken(lineNo, i - lineStartPos);
					lineStartPos = i;
					lineNo++;
				} else {
					output.append(text.substring(lineStartPos, lastSpace));
					output.append('\n');
					if (lbl != null)
						lbl.lineBroken(lineNo, lastSpace - lineStartPos);
					lineStartPos = lastSpace + 1;
					lastSpace = -1;
					lineNo++;
				}
			}
		}

		// The tail is skipped when the text ended exactly at a consumed break.
		if (lineStartPos < text.length())
			output.append(text.substring(lineStartPos));
		return output.toString();
	}

}
