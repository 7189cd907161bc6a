package owg.util;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A collection of java reflection utilities.
 * 
 */
public class ReflectionUtil {
	/**
	 * This is a utility to return an array of all the fields in this object's class,
	 * and every ancestor all the way up to the Object class, sorted by class in the hierarchy. Eg. - Fields declared
	 * in the object will be first in the array and those in the grandfather will
	 * be at the end.
	 * <br>
	 * TODO: Make this cached. It would not have to search through the fields every time...
	 * 
	 * @param c The class to be searched for fields including recursively.
	 * @return The fields found in the hierarchy.
	 */
	public static Field[] getFields(Class<?> c) {
		int totalSize = 0;
		Queue<Field[]> allFields = new LinkedList<>();
		while (c != null) {
			// getDeclaredFields includes private and static fields, but not inherited ones. The
			// loop up the superclasses supplies those.
			Field[] declared = c.getDeclaredFields();
			allFields.offer(declared);
			totalSize += declared.length;
			c = c.getSuperclass();
		}
		
		Field[] fields = new Field[totalSize];
		int pos = 0;
		Field[] next;
		// The queue is FIFO, so the subclass's fields come first and Object's come last.
		while ( (next = allFields.poll()) != null) {
			System.arraycopy(next, 0, fields, pos, next.length);
			pos += next.length;
		}
		assert pos == totalSize;
		return fields;
	}
	
	/**
	 * Retrieves the field in the class or parent classes of the given object. This is just
	 * syntactic sugar for {@link Class#getDeclaredField(String)} over the class hierarchy.
	 * 
	 * @param obj The instance to find.
	 * @param srcFieldName the name of the field.
	 * @return The field if found, or null if not found.
	 */
	public static Field getField(Object obj, String srcFieldName) {
		// The nearest class wins, so a subclass field shadows a same-named superclass field.
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			Field f;
			try {
				f = c.getDeclaredField(srcFieldName);
			} catch (Exception e) {
				// getDeclaredField throws NoSuchFieldException when the field is absent, so the
				// search continues in the superclass.
				continue;
			}
			
			if (f == null) continue;
			
			return f;
		}
		return null;
	}
	
}
