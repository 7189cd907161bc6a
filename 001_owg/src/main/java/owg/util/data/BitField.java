/*
 * Holds a growable set of bits packed into a byte array, lowest bit first: bit n lives in byte n/8
 * under mask 1 << (n % 8). Setting a bit past the end grows the array, while reads and clears past
 * it act as zero. equals therefore compares fields of different lengths as if the shorter were
 * padded with zero bytes. or, and, invert and setLength change this field in place and return it
 * for chaining; selfTest checks these rules with assertions.
 */
package owg.util.data;

import java.util.Arrays;

public class BitField {
	/**
	 * An array passed to the byte[] constructor is kept as given until a resize replaces it, so
	 * the caller's array sees in-place changes.
	 */
	private byte[] field;

	public BitField(int lengthInBytes) {
		field = new byte[lengthInBytes];
	}

	public BitField(byte[] field) {
		this.field = field;
	}

	public BitField set(int indexInBits, boolean val) {
		// Example: bit 10 gives byte 1, bit 2, mask 4.
		int i = indexInBits/Byte.SIZE;

		// extend field if necessary
		if (i >= field.length) {
			if (!val) return this; // nothing to do
			// Grows to at least double the length: a 4-byte field setting bit 40 (byte 5) needs 6
			// bytes and becomes 8.
			field = Arrays.copyOf(field, Math.max(field.length*2, i+1));
		}

		int j = indexInBits % Byte.SIZE;

		int mask = 1 << j;
		if (val) {
			// set
			field[i] |= mask;
		} else {
			// clear
			field[i] &= ~mask;
		}
		return this;
	}

	public boolean get(int indexInBits) {
		int i = indexInBits/Byte.SIZE;

		// Bits past the end read as false, matching set, which skips growing when asked to clear
		// them.
		if (i >= field.length) {
			return false;
		}

		int j = indexInBits % Byte.SIZE;

		int mask = 1 << j;
		if ((field[i] & mask) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public BitField or(BitField other) {
		// Grows to the other's length first so none of its set bits is lost; if this field is
		// longer, its extra bytes stay unchanged.
		if (field.length < other.field.length) {
			field = Arrays.copyOf(field, other.field.length);
		}

		for (int i = 0; i < other.field.length; i++) {
			field[i] |= other.field[i];
		}
		return this;
	}

	/**
	 * Sets the length the field should have.
	 * This overrides a previous automatic resize.
	 *
	 * @param length - the field length in bytes
	 * @return {@code this}
	 */
	public BitField setLength(int length) {
		if (field.length == length) {
			return this; // nothing to do
		}

		field = Arrays.copyOf(field, length);
		return this;
	}

	public BitField invert() {
		// Only the bytes currently held flip; bits beyond the length stay implicitly zero.
		for (int i = 0; i < field.length; i++) {
			field[i] = (byte) ~(field[i] & 0xFF);
		}
		return this;
	}

	public BitField and(BitField other) {
		// The length is kept: bytes past the other's end are zeroed rather than dropped.
		for (int i = 0; i < field.length; i++) {
			if (i < other.field.length) {
				field[i] &= other.field[i];
			} else {
				// beyond the end of other
				field[i] = 0;
			}
		}
		return this;
	}

	public boolean andnz(BitField other) {
		// True as soon as any shared byte has a common set bit; bytes only one side has cannot
		// overlap, since the other side reads as zero there.
		int n = Math.min(field.length, other.field.length);
		for (int i = 0; i < n; i++) {
			if ((field[i] & other.field[i]) != 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isZero() {
		for (int i = 0; i < field.length; i++) {
			if (field[i] != 0) {
				return false;
			}
		}
		return true;
	}

	public int lengthInBytes() {
		return field.length;
	}

	public int lengthInBits() {
		return field.length * Byte.SIZE;
	}

	@Override
	public BitField clone() {
		return new BitField(field.clone());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BitField) {
			BitField other = (BitField) obj;
			// A missing byte counts as zero, so {1} equals {1, 0, 0}.
			for (int i = 0; i < Math.max(field.length, other.field.length); i++) {

				final byte f1, f2;
				if (i < field.length) {
					f1 = field[i];
				} else {
					f1 = 0; // missing bit field
				}

				if (i < other.field.length) {
					f2 = other.field[i];
				} else {
					f2 = 0; // missing bit field
				}

				if (f1 != f2) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// room for the bits plus a separator between bytes
		char[] data = new char[field.length * (Byte.SIZE + 1)];
		Arrays.fill(data, 0, data.length,  '0');

		// n tracks one past the last '1' written, so trailing zeros and any separators after them
		// are cut, and an all-zero field prints nothing.
		int i = 0;
		int n = 0;
		for (int j = 0; j < field.length; j++) {
			if (j != 0) {
				// separate the bytes with a space
				data[i] = ' ';
				i++;
			}

			// Bits print lowest first, so the byte 0b00000100 prints as 00100000.
			int mask = 1;
			for (int k = 0; k < Byte.SIZE; k++) {
				if ((field[j] & mask) != 0) {
					data[i] = '1';
					n = i + 1;
				}
				mask <<= 1;
				i++;
			}
		}

		// don't include bits beyond the highest one set
		return new String(data, 0, n);
	}

	public static void main(String[] args) {
		selfTest();
	}

	/**
	 * Uses assert, so the checks run only with assertions enabled (-ea); on failure both operands
	 * are printed before the error is rethrown.
	 */
	public static void selfTest() {
		BitField a = null, b = null;

		try {

			a = new BitField(new byte[] { 0b00000100, 0b00000010 });
			b = new BitField(new byte[] { (byte) 0b10000001 });

			assert a.toString().equals("00100000 01");
			assert b.toString().equals("10000001");

			a = new BitField(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
			b = new BitField(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
			a.invert();
			assert a.isZero();
			assert !a.equals(b);
			a.invert();
			assert a.equals(b);

			// zero
			a = new BitField(4);
			assert a.isZero();
			a.set(0, true);
			b = new BitField(new byte[] { 0b00000001 });
			assert a.equals(b);
			byte[] bs = new byte[6];
			bs[0] = 0b00000001;
			b = new BitField(bs);
			assert a.equals(b);
			assert b.equals(a);
			a.set(0, false);
			assert a.isZero();
			assert !a.equals(b);
			assert !b.equals(a);

			// set zero (don't extend field)
			assert a.lengthInBytes() == 4;
			a.set(40, false);
			assert a.lengthInBytes() == 4;
			assert !a.get(40);
			assert !a.get(39);
			assert !a.get(41);

			// set high non-zero
			a.set(40, true);
			assert a.lengthInBytes() >= 5;
			assert a.get(40);
			assert !a.get(39);
			assert !a.get(41);

			// different length
			a = new BitField(new byte[] {3, 2, 1});
			b = new BitField(new byte[] {3, 2});
			assert !a.equals(b);
			a.set(16, false);
			assert a.equals(b);

			// enlarge
			a = new BitField(new byte[] {3, 3, 3});
			b = new BitField(new byte[0]);
			b.or(a);
			assert a.equals(b);
			assert a.lengthInBits() == b.lengthInBits();

			// or
			a = new BitField(new byte[] {1, 2, 3});
			b = new BitField(new byte[] {2, 4, 1});
			a.or(b);
			b = new BitField(new byte[] {3, 6, 3});
			assert a.equals(b);

			// and
			a = new BitField(new byte[] {1, 6, 3});
			b = new BitField(new byte[] {2, 4, 1});
			a.and(b);
			b = new BitField(new byte[] {0, 4, 1});
			assert a.equals(b);

			a = new BitField(new byte[] {1});
			b = new BitField(new byte[] {2, 2, 2});
			a.and(b);
			assert a.isZero();
			assert a.lengthInBytes() == 1;

			System.out.println(BitField.class.getSimpleName() + " self test OK");
		} catch (AssertionError e) {
			System.out.println("a = " + a);
			System.out.println("b = " + b);
			throw e;
		}
	}

	/**
	 * Unlike set, these do not grow the field; an index at or past lengthInBytes throws.
	 */
	public void setByte(int at, byte val) {
		field[at] = val;
	}

	public byte getByte(int at) {
		return field[at];
	}
}
