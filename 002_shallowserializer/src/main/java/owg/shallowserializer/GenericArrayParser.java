package owg.shallowserializer;

import java.lang.reflect.Array;

/**
 * A parser for generic arrays. Internal elements can be anything, but their type must be declared.
 * 
 * The parser doesn't assume capacity ahead of time, so the size of the array can be declared in the string, but
 * it is required to have a number of elements greater than or equal to the one given in the constructor arguments.
 * 
 *
 * @param <T> The type of array
 */
public class GenericArrayParser<T> implements TypeParser.Parser<T[]> {

	/**
	 * The internal type of the array
	 */
	public final Class<T> internalType;
	/**
	 * The required number of array elements
	 */
	public final int minimumNumElements;
	/**
	 * Stores the parser for the internal array elements
	 */
	public final TypeParser.Parser<T> internalParser;
	
	/**
	 * Constructor for the parser
	 * @param minimumNumElements The required number of array elements
	 * @param elementType The internal type of the array
	 * @param elementParser The internal element parser
	 */
	public GenericArrayParser(Class<T> elementType, TypeParser.Parser<T> elementParser, int minimumNumElements) {
		internalType = elementType;
		this.minimumNumElements = minimumNumElements;
		internalParser = elementParser;
	}
	
	@Override
	public T[] parse(Class<T[]> type, String str, T[] defaultValue) throws IllegalArgumentException {
		str = str.trim();
		if (str.equals("null"))
			return null;
		// Both brackets or neither are accepted, so "1,2" and "[1,2]" parse the same.
		int enclosure = 0;
		if (str.startsWith("[")) enclosure++;
		if (str.endsWith("]")) enclosure++;
		if (enclosure==2) {
			str = str.substring(1, str.length()-1);
		} else if (enclosure==1) {
			throw new IllegalArgumentException(str+" cannot be parsed as an array because the square brackets are imbalanced.");
		}
		// A blank body yields zero elements, since "".split(",") would give one empty element.
		// Trailing empty fields are dropped by split, so "1,2," has two elements. Every comma
		// splits, so element text cannot contain commas.
		String[] strings = str.trim().isEmpty() ? new String[0] : str.split(",");
		// Fewer elements than the minimum throws. More elements are allowed.
		if (strings.length < minimumNumElements)
			throw new IllegalArgumentException("Too few elements: "+strings.length+"/"+minimumNumElements);
		// The array is created with the element class, so the result really is a T[] at runtime
		// and the caller's cast holds.
		Object[] returnValue = (Object[]) Array.newInstance(internalType, strings.length);
		for (int i=0; i<strings.length; i++) {
			// Each element is trimmed and parsed with a null default.
			returnValue[i] = internalParser.parse(internalType, strings[i].trim(), null);
		}
		return (T[]) returnValue;
	}

}
