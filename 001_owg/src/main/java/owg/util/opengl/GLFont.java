package owg.util.opengl;

import owg.util.euclidian.Compass;
import owg.util.euclidian.VXF;

public interface GLFont {
	interface LineBreakListener {
		void lineBroken(int numBreaks, int charIndex);
	}
	/**
	 * Called once per glyph during render, with the break count so far.
	 */
	interface OffsetProducer {
		/** Offset to apply to the glyph at charIndex before rendering it */
		VXF getOffset(CharSequence seq, int numBreaks, int charIndex);
	}
	/**
	 * Also receives line-break notifications, so a producer can change color per line.
	 */
	interface ColorProducer extends LineBreakListener {
		/** Nullable. Null means the current color is kept */
		ColorF getColor(CharSequence seq, int numBreaks, int charIndex);
	}
	/**
	 * Returns its color only for index 0 and null afterwards, so the color is set once and kept
	 * for the rest of the text. Line breaks are ignored.
	 */
	class PlainColor implements ColorProducer {
		private ColorF color;
		public PlainColor(ColorF color) {
			this.color = color;
		}
		@Override
		public ColorF getColor(CharSequence seq, int numBreaks, int charIndex) {
			return charIndex == 0 ? color : null;
		}
		@Override
		public void lineBroken(int numBreaks, int charIndex) {
		}
	}
	float getStringWidth(String text);
	float getStringHeight(String text);
	float getStringWidth(CharSequence[] lines);
	float getLineWidth(CharSequence text);
	/** Height between baseline and max ascender (typical line height, i.e. for capital A) */
	float getLineHeight();
	/** Height between baseline and furthest character edge (i.e. for lowercase "j" and capital "A") */
	float getUnseparatedLineHeight();
	/** Set the color producer that will be used by subsequent render() calls */
	void setColorProducer(ColorProducer colorProducer);
	ColorProducer getColorProducer();
	/** Set the offset producer that will be used by subsequent render() calls */
	void setOffsetProducer(OffsetProducer offsetProducer);
	/**
	 * Replaces any existing color producer, including a custom one.
	 */
	default void setColor(ColorF color) {
		setColorProducer(new PlainColor(color));
	}
	/**
	 * Render text constrained to the given width.<br>
	 * The text is aligned relative to the (x, y) point according to the compass direction.
	 * @param egl Where to render
	 * @param text Text
	 * @param x Anchor x coordinate
	 * @param y Anchor y coordinate
	 * @param compass The direction from where to align the text
	 * @param width Max line width
	 */
	void renderConstrained(EGL<?> egl, String text, float x, float y, Compass compass, float width);
	/**
	 * Render text constrained to the given width by truncating lines.<br>
	 * The text is aligned relative to the (x, y) point according to the compass direction.
	 * @param egl Where to render
	 * @param text Text
	 * @param x Anchor x coordinate
	 * @param y Anchor y coordinate
	 * @param compass The direction from where to align the text
	 * @param width Max line width
	 */
	void renderTruncated(EGL<?> egl, String text, float x, float y, Compass compass, float width);
	/**
	 * Render text aligned relative to the (x, y) point according to the compass direction.
	 * @param egl Where to render
	 * @param text Text
	 * @param x Anchor x coordinate
	 * @param y Anchor y coordinate
	 * @param compass The direction from where to align the text
	 */
	void render(EGL<?> egl, String text, float x, float y, Compass compass);
	void render(EGL<?> egl, CharSequence[] text, float x, float y, Compass compass);
	float getCharWidth(char c);
	int getSize();
	float getLineSeparation();
}
