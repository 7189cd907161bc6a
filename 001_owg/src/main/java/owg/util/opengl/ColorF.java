package owg.util.opengl;

import java.awt.Color;
import java.util.Arrays;

/**
 * An immutable RGBA colour with float components (nominally 0 to 1). {@link ColorFMutable} is its writable form.
 */
public class ColorF {
	public static final ColorF WHITE = new ColorF(1, 1, 1, 1);
	public static final ColorF BLACK = new ColorF(0, 0, 0, 1);
	/**
	 * 128/255 is about 0.502.
	 */
	public static final ColorF GRAY = new ColorF(128 / 255f, 128 / 255f, 128 / 255f, 1);
	public static final ColorF DKGRAY = new ColorF(64 / 255f, 64 / 255f, 64 / 255f, 1);

	/** Red, green, blue, alpha. */
	final float[] data;

	/** Used by Kryo. */
	@SuppressWarnings("unused")
	private ColorF() {
		this(0, 0, 0, 0);
	}

	public ColorF(float r, float g, float b, float a) {
		data = new float[] { r, g, b, a };
	}

	/** Unsigned byte components, 0 to 255. */
	public ColorF(byte r, byte g, byte b, byte a) {
		// The & 0xFF reads each byte as unsigned, so (byte) -1 becomes 255 and then 1.0.
		this((r & 0xFF) / 255f, (g & 0xFF) / 255f, (b & 0xFF) / 255f, (a & 0xFF) / 255f);
	}

	/**
	 * @param argb A colour in the java.awt layout 0xAARRGGBB
	 * @param hasAlpha Whether to take the alpha from the high byte; otherwise alpha is 1
	 */
	public ColorF(int argb, boolean hasAlpha) {
		// The >>> keeps alpha in 0..255 despite the sign bit. For example, 0x80FF0000 gives r 1, g
		// 0, b 0 and a 128/255.
		this(((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f,
				hasAlpha ? ((argb >>> 24) / 255f) : 1);
	}

	public ColorF(ColorF color) {
		data = color.data.clone();
	}

	/** @param rgba At least 4 components */
	public ColorF(float[] rgba) {
		// Shorter arrays are padded with 0, so three values give alpha 0. Longer arrays are cut to
		// four.
		data = Arrays.copyOf(rgba, 4);
	}

	/** Red, green and blue from the array, with the given alpha. */
	public ColorF(float[] rgb, float alpha) {
		this(rgb[0], rgb[1], rgb[2], alpha);
	}

	/** A Game Maker colour 0xBBGGRR, alpha 1. */
	public static ColorF bgr(int bgr) {
		// For example, 0x0000FF is pure red.
		return new ColorF(bgrToFloat(bgr));
	}

	/** A Game Maker colour 0xBBGGRR as {r, g, b, 1}. */
	public static float[] bgrToFloat(int bgr) {
		return new float[] { (bgr & 0xFF) / 255f, ((bgr >> 8) & 0xFF) / 255f, ((bgr >> 16) & 0xFF) / 255f, 1 };
	}

	/** A colour 0xRRGGBB as {r, g, b, 1}. */
	public static float[] rgbToFloat(int rgb) {
		return new float[] { ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1 };
	}

	public float get(int i) {
		return data[i];
	}

	public float getRed() {
		return data[0];
	}

	public float getGreen() {
		return data[1];
	}

	public float getBlue() {
		return data[2];
	}

	public float getAlpha() {
		return data[3];
	}

	/** @return A copy of the components r, g, b, a */
	public float[] getFloat() {
		// A copy, so callers cannot change this colour.
		return data.clone();
	}

	/** @return The colour as 0xAARRGGBB, components clamped to 0..255 */
	public int getARGB() {
		// Clamping keeps out-of-range components from spilling into the neighbouring byte: 1.2
		// gives 255, and -0.1 gives 0.
		return (toByte(data[3]) << 24) | (toByte(data[0]) << 16) | (toByte(data[1]) << 8) | toByte(data[2]);
	}

	private static int toByte(float f) {
		return Math.max(0, Math.min(255, Math.round(f * 255)));
	}

	public Color asColor() {
		return new Color(getARGB(), true);
	}

	public ColorF deriveAlpha(float alpha) {
		return new ColorF(data, alpha);
	}

	public ColorFMutable getMutableCopy() {
		return new ColorFMutable(this);
	}

	@Override
	public boolean equals(Object obj) {
		// Compares components exactly. A ColorFMutable equals a ColorF with the same values, and
		// its hash changes when c is written.
		return obj instanceof ColorF && Arrays.equals(data, ((ColorF) obj).data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.toString(data);
	}

	/**
	 * A writable {@link ColorF}. {@link #c} is the component array itself.
	 */
	public static class ColorFMutable extends ColorF {
		/** Red, green, blue, alpha; the same array as {@link ColorF#data}. */
		public final float[] c;

		/** Used by Kryo. */
		@SuppressWarnings("unused")
		private ColorFMutable() {
			this(new float[4]);
		}

		public ColorFMutable(ColorF color) {
			super(color);
			// c is the same array as data, so writes through c change what the inherited getters
			// return.
			c = data;
		}

		public ColorFMutable(float[] rgba) {
			super(rgba);
			c = data;
		}

		public ColorFMutable set(ColorF color) {
			System.arraycopy(color.data, 0, c, 0, 4);
			return this;
		}

		public ColorFMutable setAlpha(float alpha) {
			c[3] = alpha;
			return this;
		}

		/** Moves each component the given fraction of the way towards the other colour. */
		public ColorFMutable mix(ColorF other, float amount) {
			for (int i = 0; i < 4; i++) {
				// An amount of 0 keeps this colour and 1 takes the other; 0.25 from 0 towards 1
				// gives 0.25. Amounts outside 0..1 go past either end.
				c[i] += (other.data[i] - c[i]) * amount;
			}
			return this;
		}
	}
}
