/*
 * Lets an implementing class list its PField members by reflection: getFields reads the fields of
 * the runtime class, skips those marked Ignore or not typed as a PField, and returns their current
 * values.
 */
package owg.util.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;

public interface PStructure {

	/**
	 * RUNTIME retention is needed so getAnnotation can see the marker while the program runs.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface Ignore {}
	
	public default PField<?>[] getFields() {
		try {
			final ArrayList<PField<?>> list = new ArrayList<>();
			// getDeclaredFields returns only the runtime class's own fields, so inherited PFields
			// are left out.
			for (final Field f : getClass().getDeclaredFields()) {
				if (f.getAnnotation(Ignore.class) != null) {
					continue;
				}
				if (!PField.class.isAssignableFrom(f.getType())) {
					continue;
				}
				f.setAccessible(true);
				list.add(PField.class.cast(f.get(this)));
			}
			return list.toArray(new PField[list.size()]);
		} catch (final IllegalArgumentException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
