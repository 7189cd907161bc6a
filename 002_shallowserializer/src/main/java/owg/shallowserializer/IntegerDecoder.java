package owg.shallowserializer;

/**
 * Function to parse a String representation of an integer number, similar to {@link Long#decode}.
 * 
 * Handles: surrounding whitespace, optional plus or minus signs, and 0x or 0X for hexadecimal. Anything else is parsed as decimal.
 * 
 *
 */
public class IntegerDecoder {

	/**
	 * Parses the given string as a decimal or hexadecimal integer.
	 * @param s The string to parse
	 * @return The parsed value
	 * @throws NumberFormatException If the string contains no digits or an invalid digit
	 */
	public static long decode(String s) {
		// 0) Find radix
		int i = 0;
		int radix = 10;
		int start = -1;
		int zeroPos = -1;
		byte multiplier = 1;
		// Leading whitespace and signs are skipped. Each '-' flips the sign, so "--5" gives 5.
		while (true) {
			char c = s.charAt(i);
			// 'x' is only valid after a zero. For "0x1F", digits start at '1'.
			if (c=='x' || c=='X') {
				if (zeroPos==-1)
					throw new NumberFormatException("String "+s+" contained '"+c+"' before a '0'");
				radix = 16;
				start = i+1;
				break;
			} else if (zeroPos!=-1) {
				start = zeroPos;
				break;
			} else if (c=='-') {
				multiplier*=-1;
			} else if (c=='+') {
				// A plus sign does not change the value
			} else if (c=='0') {
				zeroPos = i;
			} else if (!Character.isWhitespace(c)) {
				start=i;
				break;
			}
			i++;
			if (i>=s.length()) {
				// Text holding only zeros, signs and spaces, such as "-0", gives 0.
				if (zeroPos!=-1)
					return 0;
				throw new NumberFormatException("String "+s+" ended before any digits could be found");
			}
		}
		
		// a) Find non-white ending position
		int endInc=-1;
		// Trailing whitespace is skipped. Inner whitespace fails as an invalid digit.
		for (i=s.length()-1; i>start; i--) {
			char c = s.charAt(i);
			if (!Character.isWhitespace(c)) {
				endInc = i;
				break;
			}
		}
		if (endInc==-1)
			endInc = start;
		
		// b) Parse digits from the last one back to the first
		long result = 0;
		long currentFactor = 1;
		if (radix==16) {
			int digit;
			char c;
			int shift = 0;
			for (i=endInc; i>=start; i--) {
				c = s.charAt(i);
				if (c>='0' && c<='9') {
					digit = c-'0';
				} else if (c>='a' && c<='f') {
					digit = c+10-'a';
				} else if (c>='A' && c<='F') {
					digit = c+10-'A';
				} else
					throw new NumberFormatException("String "+s+" contains a digit '"+c+"' which is undefined in radix "+radix);
				// Hex digits are ORed in at 4-bit steps. "0x1F" gives 15 | 1<<4 = 31.
				result |= (long)digit<<shift;
				shift += 4;
			}
		} else {
			for (i=endInc; i>=start; i--) {
				char c = s.charAt(i);
				int digit;
				if (c>='0' && c<='9') {
					digit=c-'0';
				} else
					throw new NumberFormatException("String "+s+" contains a digit '"+c+"' which is undefined in radix "+radix);
				// Decimal digits are read from the right. "305" gives 5 + 0*10 + 3*100.
				result += digit*currentFactor;
				currentFactor *= radix;
			}
		}
		// The sign is applied last, so "-0x10" gives -16.
		return multiplier*result;
	}
}
