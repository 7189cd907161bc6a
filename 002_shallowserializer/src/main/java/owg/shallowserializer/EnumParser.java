package owg.shallowserializer;

class EnumParser implements TypeParser.Parser<Enum> {
	/**
	 * Returns {@code Enum.valueOf()} or null if the string "null" is given
	 */
	@Override
	public Enum parse(Class<Enum> type, String str, Enum defaultValue) throws IllegalArgumentException {
		// str must not be null. Names are matched after trimming, and an unknown name throws
		// IllegalArgumentException.
		if (str.trim().equals("null"))
			return null;
		else
			return Enum.valueOf(type, str.trim());
	}
}
