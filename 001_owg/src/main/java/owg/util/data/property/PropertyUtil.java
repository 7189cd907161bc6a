package owg.util.data.property;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Finds the {@link Property} fields of an object by reflection: its non-static fields whose type is a Property,
 * declared in its class or any superclass (superclass fields first).
 */
public final class PropertyUtil {
	private PropertyUtil() {}

	/** Returns the non-null values of the owner's Property fields. */
	public static Property<?>[] getProperties(Object owner) {
		ArrayList<Property<?>> list = new ArrayList<>();
		for (Field f : propertyFields(owner)) {
			Property<?> p = (Property<?>) read(f, owner);
			if (p != null)
				list.add(p);
		}
		return list.toArray(new Property<?>[list.size()]);
	}

	/** Returns the name of the owner's field that holds the property. */
	public static String nameOf(Property<?> p, Object owner) throws IllegalArgumentException {
		return fieldOf(p, owner).getName();
	}

	/** Returns the annotation of the given type on the owner's field that holds the property, or null. */
	public static <A extends Annotation> A getAnnotation(Property<?> p, Object owner, Class<A> type) throws IllegalArgumentException {
		return fieldOf(p, owner).getAnnotation(type);
	}

	/** Returns the annotations on the owner's field that holds the property. */
	public static Annotation[] getAnnotations(Property<?> p, Object owner) throws IllegalArgumentException {
		return fieldOf(p, owner).getAnnotations();
	}

	private static Field fieldOf(Property<?> p, Object owner) throws IllegalArgumentException {
		for (Field f : propertyFields(owner)) {
			// Compares by identity, so only the field holding this very instance matches. If two
			// fields hold it, the first in propertyFields order wins.
			if (read(f, owner) == p)
				return f;
		}
		throw new IllegalArgumentException(p + " is not held by a field of " + owner);
	}

	private static ArrayList<Field> propertyFields(Object owner) {
		ArrayList<Class<?>> classes = new ArrayList<>();
		// Inserting at the front orders the classes from Object down to the runtime class, so
		// superclass fields come first.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			classes.add(0, c);
		ArrayList<Field> fields = new ArrayList<>();
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				// Checks the declared field type, so a field declared as PropertyReadOnly is not
				// found even if it holds a Property.
				if (!Modifier.isStatic(f.getModifiers()) && Property.class.isAssignableFrom(f.getType())) {
					// Needed to read private fields; the flag stays set on the Field object.
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static Object read(Field f, Object owner) {
		try {
			return f.get(owner);
		} catch (IllegalAccessException e) {
			// Rethrown unchecked, since setAccessible has already been applied to every field read
			// here.
			throw new RuntimeException(e);
		}
	}
}
