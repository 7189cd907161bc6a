/*
 * Turns a comma-separated string such as "[1, 2, 3]" or "1,2,3" into an array of the requested
 * type: it trims, strips one matching pair of brackets, splits on commas and hands each trimmed
 * element to TypeParser.parse for the component type.
 */
package owg.shallowserializer;

import java.lang.reflect.Array;

/**
 * Parses a comma-delimited String representation of an array of primitives
 * 
 *
 * @param <A> The primitive array type
 */
public class PrimitiveArrayParser<A> implements TypeParser.Parser<A> {

	
	@Override
	public A parse(Class<A> arrayType, String str, A defaultValue) throws IllegalArgumentException {
		if (!arrayType.isArray())
			throw new IllegalArgumentException("The type "+arrayType.getName()+" is not an array type!");
		
		str = str.trim();
		if (str.equals("null"))
			return null;
		int enclosure = 0;
		if (str.startsWith("[")) enclosure++;
		if (str.endsWith("]")) enclosure++;
		if (enclosure==2) {
			str = str.substring(1, str.length()-1);
		} else if (enclosure==1) {
			throw new IllegalArgumentException(str+" cannot be parsed as an array because the square brackets are imbalanced.");
		}
		
		// Only "[]" yields an empty array; an unbracketed empty string splits into one empty
		// element, which the component parser then receives.
		String[] strings = (enclosure==2 && str.trim().isEmpty()) ? new String[0] : str.split(",");
		
		Class<?> componentType = arrayType.getComponentType();
		Object returnValue = Array.newInstance(componentType, strings.length);
		
		for (int i=0; i<strings.length; i++) {
			Object value = TypeParser.parse(componentType, strings[i].trim());
			if (value==null && componentType.isPrimitive())
				throw new IllegalArgumentException(str+"Cannot contain null because the array type is primitive!");
			// Array.set unboxes wrapper values into primitive slots, e.g. an Integer into an
			// int[].
			Array.set(returnValue, i, value);
		}
		
		return arrayType.cast(returnValue);
	}

}
