package owg.util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Static helpers used throughout the engine: GameMaker-style math (angles in radians, counter-clockwise
 * from East with the y axis pointing down), wrapping and clamping, small 3x3 matrix and vector operations,
 * and file, stream, string and image utilities.
 */
public final class Calc {
	private static final double TWO_PI = 2 * Math.PI;
	/**
	 * Must stay a power of two: fastSin and fastCos wrap the table index with the mask
	 * FAST_TRIG_SIZE - 1.
	 */
	private static final int FAST_TRIG_SIZE = 4096;
	private static final float[] SIN_TABLE = new float[FAST_TRIG_SIZE];
	static {
		// One full turn over the table, a step of 2π/4096 ≈ 0.00153 rad.
		for (int i = 0; i < FAST_TRIG_SIZE; i++)
			SIN_TABLE[i] = (float) Math.sin(i * TWO_PI / FAST_TRIG_SIZE);
	}

	private Calc() {
	}

	// ---- Angles and distances ----

	/** Math.acos with the argument clamped to [-1,1], so that rounding errors do not give NaN. */
	public static double acos(double v) {
		return Math.acos(limit(v, -1.0, 1.0));
	}

	/** The direction from (x0,y0) to (x1,y1) in radians, counter-clockwise from East with y pointing down, in [0,2&pi;). */
	public static double dir(double x0, double y0, double x1, double y1) {
		// The y difference is taken as y0 - y1 because y points down. From (0,0) to (0,-1), which
		// is up on screen, the result is π/2.
		double d = Math.atan2(y0 - y1, x1 - x0);
		if (d < 0)
			d += TWO_PI;
		// A tiny negative atan2 result plus 2π can round to exactly 2π. That case is mapped to 0
		// to keep the range half-open.
		return d >= TWO_PI ? 0 : d;
	}

	/** The signed shortest turn from direction {@code from} to direction {@code to}, in (-&pi;,&pi;]. */
	public static double dirDiff(double from, double to) {
		// IEEEremainder returns values in [-π,π]. -π is moved to π so that the result lies in
		// (-π,π]. From 0 to 3π/2 the result is -π/2.
		double d = Math.IEEEremainder(to - from, TWO_PI);
		return d <= -Math.PI ? d + TWO_PI : d;
	}

	/** The length of the vector (dx,dy). */
	public static double dist(double dx, double dy) {
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** The Euclidean distance between (x0,y0) and (x1,y1). */
	public static double dist(double x0, double y0, double x1, double y1) {
		return dist(x1 - x0, y1 - y0);
	}

	public static double toDeg(double rad) {
		return rad * 180 / Math.PI;
	}

	public static double toRad(double deg) {
		return deg * Math.PI / 180;
	}

	/** A table-based approximation of sin(rad), accurate to about 1e-3. */
	public static float fastSin(float rad) {
		// The mask also wraps negative angles, since the index is two's complement. A rounded
		// index of -1 becomes 4095, and π/2 maps to index 1024.
		return SIN_TABLE[(int) Math.round(rad * (FAST_TRIG_SIZE / TWO_PI)) & (FAST_TRIG_SIZE - 1)];
	}

	/** A table-based approximation of cos(rad), accurate to about 1e-3. */
	public static float fastCos(float rad) {
		// cos(x) = sin(x + π/2), and a quarter turn is FAST_TRIG_SIZE/4 = 1024 table entries.
		return SIN_TABLE[((int) Math.round(rad * (FAST_TRIG_SIZE / TWO_PI)) + FAST_TRIG_SIZE / 4) & (FAST_TRIG_SIZE - 1)];
	}

	// ---- Random numbers ----

	/** A random float in [0,1). */
	public static float random() {
		return ThreadLocalRandom.current().nextFloat();
	}

	/** A random real in [0,max). */
	public static double random(double max) {
		return Math.random() * max;
	}

	// ---- Wrapping and clamping ----

	/** v wrapped into [0,n). */
	public static int cyclic(int v, int n) {
		// The result is never negative for n > 0: cyclic(-1, 4) is 3. An n of 0 throws
		// ArithmeticException.
		return Math.floorMod(v, n);
	}

	/** v wrapped into [lo,hi). */
	public static int cyclic(int v, int lo, int hi) {
		// cyclic(10, 2, 5) = 2 + floorMod(8, 3) = 4.
		return lo + Math.floorMod(v - lo, hi - lo);
	}

	/** v wrapped into [lo,hi). */
	public static double cyclic(double v, int lo, int hi) {
		double range = hi - lo;
		// % keeps the sign of v - lo, so a negative remainder is moved up by one range.
		double r = (v - lo) % range;
		if (r < 0)
			r += range;
		// r + range can round up to exactly range for a tiny negative r, so that case maps to lo.
		// With hi == lo the range is 0 and the result is NaN.
		return lo + (r >= range ? 0 : r);
	}

	public static double limit(double v, double lo, double hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}

	public static float limit(float v, float lo, float hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}

	/** Clamps v to [lo,hi): the int callers pass an exclusive upper bound (a length or a count). */
	public static int limit(int v, int lo, int hi) {
		// hi is exclusive here, unlike the float and double versions: limit(10, 0, 10) is 9.
		return v < lo ? lo : (v >= hi ? hi - 1 : v);
	}

	/** Clamps v to [lo,hi]; if it had to be clamped, sets {@code clamped[index]} to 1 (otherwise leaves it unchanged). */
	public static double limit(double v, double lo, double hi, byte[] clamped, byte index) {
		double r = limit(v, lo, hi);
		// A NaN v is returned unchanged but still sets the flag, because NaN != NaN.
		if (r != v)
			clamped[index] = 1;
		return r;
	}

	/** x with its magnitude raised to at least |m|. */
	public static float signedMax(float x, float m) {
		// The sign always comes from x: signedMax(-0.5f, 2) is -2.
		return Math.copySign(Math.max(Math.abs(x), Math.abs(m)), x);
	}

	/** x with its magnitude cut to at most |lim|. */
	public static float signedMin(float x, float lim) {
		return Math.copySign(Math.min(Math.abs(x), Math.abs(lim)), x);
	}

	// ---- Vectors and 3x3 matrices (m[row][col]) ----

	/** Returns a new array a*sa + b*sb. */
	public static float[] add(float[] a, float sa, float[] b, float sb) {
		// The result has the length of a, so b must be at least that long.
		float[] r = new float[a.length];
		for (int i = 0; i < r.length; i++)
			r[i] = a[i] * sa + b[i] * sb;
		return r;
	}

	/** Scales v to unit length in place and returns it. */
	public static float[] normalize(float[] v) {
		// For a zero vector len is 0, and every component becomes NaN.
		float len = 0;
		for (float f : v)
			len += f * f;
		len = (float) Math.sqrt(len);
		for (int i = 0; i < v.length; i++)
			v[i] /= len;
		return v;
	}

	public static float[][] clone2D(float[][] m) {
		float[][] r = new float[m.length][];
		for (int i = 0; i < m.length; i++)
			r[i] = m[i].clone();
		return r;
	}

	private static float[][] matrixMultiply3(float[][] a, float[][] b) {
		float[][] r = new float[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
		return r;
	}

	/** a = a&middot;b, stored in the first argument. */
	public static void matrixMultiply3OptFirst(float[][] a, float[][] b) {
		// The product goes into a fresh matrix first, because writing into a while rows of a are
		// still being read would spoil later entries. This also works when a == b.
		float[][] r = matrixMultiply3(a, b);
		for (int i = 0; i < 3; i++)
			System.arraycopy(r[i], 0, a[i], 0, 3);
	}

	/** b = a&middot;b, stored in the last argument. */
	public static void matrixMultiply3OptLast(float[][] a, float[][] b) {
		float[][] r = matrixMultiply3(a, b);
		for (int i = 0; i < 3; i++)
			System.arraycopy(r[i], 0, b[i], 0, 3);
	}

	/** Returns a new vector m&middot;v. */
	public static float[] rotationMatrixPostMultiply(float[][] m, float[] v) {
		float[] r = new float[3];
		for (int i = 0; i < 3; i++)
			r[i] = m[i][0] * v[0] + m[i][1] * v[1] + m[i][2] * v[2];
		return r;
	}

	/** v = m&middot;v, in place. */
	public static void rotationMatrixPostMultiplyOpt(float[][] m, float[] v) {
		// The same applies to vectors: v is still read while the product is being built, so the
		// result is copied back only at the end.
		System.arraycopy(rotationMatrixPostMultiply(m, v), 0, v, 0, 3);
	}

	// ---- Collections and strings ----

	/** Makes dst contain e exactly when src does. */
	public static <E extends Enum<E>> void copyInclusionState(EnumSet<E> src, E e, EnumSet<E> dst) {
		if (src.contains(e))
			dst.add(e);
		else
			dst.remove(e);
	}

	public static int countOccurrences(String s, char c) {
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}

	/** The elements a[from..to-1] joined with sep. */
	public static String join(String[] a, int from, int to, String sep) {
		// subList throws IndexOutOfBoundsException unless 0 <= from <= to <= a.length.
		return String.join(sep, Arrays.asList(a).subList(from, to));
	}

	/** The floats in a whitespace-separated line. */
	public static float[] getFloatArray(String line) {
		// The trim keeps leading whitespace from producing an empty first token. A blank line
		// still gives one empty token, and parseFloat then throws NumberFormatException.
		String[] parts = line.trim().split("\\s+");
		float[] r = new float[parts.length];
		for (int i = 0; i < r.length; i++)
			r[i] = Float.parseFloat(parts[i]);
		return r;
	}

	/** The names that match the regular expression filter; all names if filter is null. */
	public static String[] filter(String[] names, String filter) {
		// With a null filter the same array is returned, not a copy.
		if (filter == null)
			return names;
		// String.matches must match the whole name, not just a part of it.
		return Arrays.stream(names).filter(s -> s.matches(filter)).toArray(String[]::new);
	}

	public static String toString(Object... v) {
		// deepToString prints the contents of nested arrays instead of their identity strings.
		return Arrays.deepToString(v);
	}

	/** The part of fileName after the last '.', or "" if there is none. */
	public static String getExtension(String fileName) {
		int i = fileName.lastIndexOf('.');
		// The last '.' may lie in a folder name: "a.b/c" gives "b/c".
		return i < 0 ? "" : fileName.substring(i + 1);
	}

	/** fileName without the part from the last '.' on. */
	public static String stripExtension(String fileName) {
		int i = fileName.lastIndexOf('.');
		return i < 0 ? fileName : fileName.substring(0, i);
	}

	// ---- Files and streams ----

	/** The folder the program runs in, which holds res/. */
	public static String getWorkingDirectory(Class<?> caller) {
		return System.getProperty("user.dir");
	}

	/** The lines of a text file. */
	public static String[] lineByLine(File file) {
		// FileReader decodes with the platform default charset.
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			return r.lines().toArray(String[]::new);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The sorted names of the files and/or folders directly inside dir. */
	public static String[] listFileNames(File dir, boolean files, boolean folders) {
		List<String> names = new ArrayList<>();
		// listFiles returns null when dir is not a readable directory, and the loop then throws
		// NullPointerException.
		for (File f : dir.listFiles())
			if (f.isDirectory() ? folders : files)
				names.add(f.getName());
		// Natural String order, which is case-sensitive: "Z" sorts before "a".
		names.sort(null);
		return names.toArray(new String[names.size()]);
	}

	/** Adds to out the '/'-separated paths, relative to dir, of the files and/or folders anywhere below dir; returns out. */
	public static List<String> listFileNamesRecursive(File dir, List<String> out, boolean files, boolean folders) {
		listFileNamesRecursive(dir, "", out, files, folders);
		return out;
	}

	private static void listFileNamesRecursive(File dir, String prefix, List<String> out, boolean files, boolean folders) {
		// Everything is listed and filtered only on output, so folders are descended into even
		// when folders is false. A folder's own path is added before its contents.
		for (String name : listFileNames(dir, true, true)) {
			File f = new File(dir, name);
			if (f.isDirectory() ? folders : files)
				out.add(prefix + name);
			if (f.isDirectory())
				listFileNamesRecursive(f, prefix + name + '/', out, files, folders);
		}
	}

	/** Reads exactly len bytes into b[off..], or throws EOFException. */
	public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			// read may return fewer bytes than asked for, so the loop continues until len reaches
			// 0. Only -1 means the end of the stream.
			int n = in.read(b, off, len);
			if (n < 0)
				throw new EOFException("Needed " + len + " more bytes");
			off += n;
			len -= n;
		}
	}

	/** Skips exactly n bytes, or throws EOFException. */
	public static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			long s = in.skip(n);
			// skip may return 0 without reaching the end. Reading one byte tells the end of the
			// stream apart from a skip that made no progress.
			if (s <= 0) {
				if (in.read() < 0)
					throw new EOFException("Needed to skip " + n + " more bytes");
				s = 1;
			}
			n -= s;
		}
	}

	/** Closes c, ignoring null and any IOException. */
	public static void forceClose(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	/** Sleeps the full time ms, even if interrupted (the interrupt is kept); no-op when ms &le; 0. */
	public static void forceSleep(long ms) {
		// end is fixed once, so time slept before an interrupt still counts and each retry sleeps
		// only the remainder.
		long end = System.currentTimeMillis() + ms;
		boolean interrupted = false;
		for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		// The interrupt flag is restored only after the loop. While it is set, every Thread.sleep
		// would throw at once and the loop would spin.
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	// ---- Images ----

	/** A copy of img in {@link BufferedImage#TYPE_4BYTE_ABGR}. */
	public static BufferedImage createByteABGRCopy(BufferedImage img) {
		BufferedImage r = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = r.createGraphics();
		// Src writes source pixels, alpha included, over the new image instead of blending with
		// it.
		g.setComposite(AlphaComposite.Src);
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return r;
	}

	/** The name of the BufferedImage TYPE_ constant with the given value. */
	public static String getBufferedImageTypeString(int type) {
		// The first public TYPE_ field with that value wins. A value with no such field gives
		// "UNKNOWN_TYPE_" plus the number.
		for (Field f : BufferedImage.class.getFields()) {
			try {
				if (f.getName().startsWith("TYPE_") && f.getInt(null) == type)
					return f.getName();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return "UNKNOWN_TYPE_" + type;
	}
}
