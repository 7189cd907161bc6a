/*
 * Returns the wrapper class for a primitive class, and any non-primitive class unchanged.
 */
package owg.shallowserializer;

/**
 * Maps primitive classes to their wrapper classes.
 */
public class Boxed {
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getBoxedType(Class<T> type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return (Class<T>) Integer.class;
		if (type == long.class)
			return (Class<T>) Long.class;
		if (type == double.class)
			return (Class<T>) Double.class;
		if (type == float.class)
			return (Class<T>) Float.class;
		if (type == boolean.class)
			return (Class<T>) Boolean.class;
		if (type == char.class)
			return (Class<T>) Character.class;
		if (type == byte.class)
			return (Class<T>) Byte.class;
		if (type == short.class)
			return (Class<T>) Short.class;
		// Only void.class is left among the primitives here, so it maps to Void.class.
		return (Class<T>) Void.class;
	}
}
