/*
 * Pins down Calc's numeric helpers as their callers use them: directions in radians counted
 * counter-clockwise from East on a y-down screen, signed shortest turns, distances, cyclic
 * wrapping, clamping with an optional flag, and stream helpers that fail with EOFException instead
 * of returning short.
 */
package owg.util;

import static java.lang.Math.PI;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

/** Calc's math in the callers' conventions (radians, counter-clockwise from East, y pointing down) and its stream reading. */
class CalcTest {
	/**
	 * Tolerance for results that should be exact; the wrap-around dirDiff case uses a looser 1e-9
	 * because its inputs are large.
	 */
	private static final double E = 1e-12;

	@Test
	void dirIsCounterClockwiseFromEastWithYDownInZeroToTwoPi() {
		assertEquals(0, Calc.dir(0, 0, 1, 0), E);
		// With y down, a target above (dy = -1) is North, PI/2.
		assertEquals(PI / 2, Calc.dir(0, 0, 0, -1), E);
		assertEquals(PI, Calc.dir(0, 0, -1, 0), E);
		assertEquals(3 * PI / 2, Calc.dir(0, 0, 0, 1), E);
		assertEquals(7 * PI / 4, Calc.dir(0, 0, 1, 1), E);
		// From (2,3) to (3,2): dx 1, dy -1, so up and right, PI/4.
		assertEquals(PI / 4, Calc.dir(2, 3, 3, 2), E);
		// A tiny downward dy gives an angle just under 2 PI, which must not round up to 2 PI or
		// leave the range.
		double justBelowEast = Calc.dir(0, 0, 1, 1e-300);
		assertTrue(justBelowEast >= 0 && justBelowEast < 2 * PI);
		// Entity.moveTowards steps by (cos(dir), -sin(dir)): that must point at the target
		double d = Calc.dir(10, 20, 13, 16);
		assertEquals(3 / 5.0, Math.cos(d), E);
		assertEquals(-4 / 5.0, -Math.sin(d), E);
	}

	@Test
	void dirDiffIsTheSignedShortestTurn() {
		assertEquals(PI / 2, Calc.dirDiff(0, PI / 2), E);
		assertEquals(-PI / 2, Calc.dirDiff(PI / 2, 0), E);
		assertEquals(PI / 2, Calc.dirDiff(7 * PI / 4, PI / 4), E);
		assertEquals(-PI / 2, Calc.dirDiff(PI / 4, 7 * PI / 4), E);
		// Exactly opposite directions give +PI from either side.
		assertEquals(PI, Calc.dirDiff(0, PI), E);
		assertEquals(PI, Calc.dirDiff(PI, 0), E);
		assertEquals(PI / 3, Calc.dirDiff(-4 * PI, 4 * PI + PI / 3), 1e-9);
	}

	@Test
	void distances() {
		assertEquals(5, Calc.dist(3, -4), E);
		assertEquals(5, Calc.dist(1, 1, 4, 5), E);
		assertEquals(0, Calc.dist(-2, 7, -2, 7), E);
	}

	@Test
	void cyclicWrapsIntoRange() {
		// The two-argument form wraps into [0, n): -1 becomes 3, and 4 itself wraps to 0.
		assertEquals(3, Calc.cyclic(-1, 4));
		assertEquals(0, Calc.cyclic(4, 4));
		assertEquals(1, Calc.cyclic(9, 4));
		// The three-argument form wraps into [lo, hi): -5 plus the width 10 twice is 15, and 22
		// minus 10 is 12.
		assertEquals(15, Calc.cyclic(-5, 10, 20));
		assertEquals(12, Calc.cyclic(22, 10, 20));
		assertEquals(-50, Calc.cyclic(-50, -64, 0));
		assertEquals(9.5, Calc.cyclic(-0.5, 0, 10), E);
		assertEquals(0.25, Calc.cyclic(10.25, 0, 10), E);
		// 5.5 in [2, 4) loses one width of 2, giving 3.5.
		assertEquals(3.5, Calc.cyclic(5.5, 2, 4), E);
		// -1e-17 + 4 rounds to exactly 4.0 in doubles, yet the result must stay below the upper
		// bound.
		assertTrue(Calc.cyclic(-1e-17, 0, 4) < 4);
	}

	@Test
	void limitClampsAndReportsClamping() {
		// For ints the result stays below the upper bound: 5 and 2 with a bound of 3 both give 2.
		assertEquals(2, Calc.limit(5, 0, 3));
		assertEquals(0, Calc.limit(-1, 0, 3));
		assertEquals(2, Calc.limit(2, 0, 3));
		assertEquals(1f, Calc.limit(1.5f, 0, 1));
		assertEquals(0.125, Calc.limit(0.01, 0.125, 8.0));
		byte[] clamped = new byte[1];
		// An in-range value comes back unchanged and leaves the flag at 0.
		assertEquals(5, Calc.limit(5, 0, 10, clamped, (byte) 0));
		assertEquals(0, clamped[0]);
		// Clamping 12 to 10 sets the flag to 1; the next in-range call leaves it set.
		assertEquals(10, Calc.limit(12, 0, 10, clamped, (byte) 0));
		assertEquals(1, clamped[0]);
		Calc.limit(5, 0, 10, clamped, (byte) 0);
		assertEquals(1, clamped[0], "an unclamped value must not reset the flag");
		// signedMin keeps the first argument's sign with the smaller magnitude (-0.8 and 0.5 give
		// -0.5); signedMax takes the larger one (-0.2 and 0.5 give -0.5).
		assertEquals(-0.5f, Calc.signedMin(-0.8f, 0.5f));
		assertEquals(0.2f, Calc.signedMin(0.2f, -0.5f));
		assertEquals(-0.5f, Calc.signedMax(-0.2f, 0.5f));
	}

	@Test
	void readFullyAndSkipFullyFailAtEndOfStream() throws Exception {
		byte[] buf = new byte[4];
		// Reads 3 bytes into buf from offset 1, leaving buf[0] untouched.
		Calc.readFully(new ByteArrayInputStream(new byte[] {1, 2, 3}), buf, 1, 3);
		assertArrayEquals(new byte[] {0, 1, 2, 3}, buf);
		// Asking 4 bytes of a 3-byte stream must throw rather than return a short count; skipFully
		// does likewise.
		assertThrows(EOFException.class, () -> Calc.readFully(new ByteArrayInputStream(new byte[] {1, 2, 3}), buf, 0, 4));
		assertThrows(EOFException.class, () -> Calc.skipFully(new ByteArrayInputStream(new byte[3]), 4));
	}
}
