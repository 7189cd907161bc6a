package owg.shallowserializer;

import java.util.Arrays;

/**
 * Serializes a generic array to its String representation like the toString() function in java.util.Arrays.
 * 
 *
 * @param <T> The type of array
 */
public class GenericArrayToString<T> implements ShallowSerializer.ToString<T[]> {
	
	@Override
	public String toString(T[] s) {
		// Produces "[a, b]", or "null" for a null array. Both forms read back through
		// GenericArrayParser, which trims each element.
		return Arrays.toString(s);
	}
}
