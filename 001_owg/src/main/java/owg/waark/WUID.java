/*
 * Identifies an object by a defining class plus a numeric ID that counts up from 0 separately for
 * each class, using one shared static map of counters. The no-argument constructor takes the class
 * from the caller's stack frame, and the other constructors take it explicitly. Two instances are
 * equal when both class and ID match. toString finds the public static field of the defining class
 * that holds this exact instance and caches a name built from it.
 */
package owg.waark;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class WUID {
	private static HashMap<Class<?>, Long> counters = new HashMap<>();
	public final Class<?> definingClass;
	public final long numericalID;
	private String name = null;
	
	public WUID() {
		// Index 0 is getStackTrace and 1 is this constructor, so 2 is the code that wrote new
		// WUID().
		String s = Thread.currentThread().getStackTrace()[2].getClassName(); // Line number not used, only the class name is relevant for resolving the field.
		try {
			definingClass = Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(new StringBuilder("Unexpected error: The caller class ").append(s).append(" could not be found").toString(), e);
		}
		numericalID = getAndIncrement(definingClass);
	}
	
	private static long getAndIncrement(Class<?> clazz) {
		// Returns the stored count and saves count plus one, so a class's first ID is 0 and the
		// next is 1.
		long i = counters.getOrDefault(clazz, 0L);
		counters.put(clazz, i + 1);
		return i;
	}
	
	public WUID(Class<?> clazz) {
		definingClass = clazz;
		numericalID = getAndIncrement(definingClass);
	}
	
	/** Uses a specific ID; the per-class counter is left untouched. */
	public WUID(Class<?> clazz, long id) {
		definingClass = clazz;
		numericalID = id;
	}
	
	@Override
	public int hashCode() {
		// Example: a class hash of 3 and an ID of 5 give 3*256+5 = 773.
		return (int) ((definingClass.hashCode() * 256) + (numericalID));
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof WUID) && (((WUID) obj).definingClass.equals(definingClass)) && (((WUID) obj).numericalID == numericalID);
	}
	
	@Override
	public String toString() {
		if (name == null) {
			try {
				boolean found = false;
				for (Field f : definingClass.getFields()) {
					int mods = f.getModifiers();
					// The == test matches only this very instance, not another equal WUID.
					if (Modifier.isStatic(mods) && f.get(null) == this) {
						name = definingClass.getSimpleName() + "." + f.getName();
						found = true;
						
						if (!Modifier.isFinal(mods))
							System.err.println(new StringBuilder("Warning: The ").append(getClass().getSimpleName()).append(" field ").append(f.getName()).append(" on the class ").append(definingClass).append(" should be final, but it is not.").toString());
						
						break;
					}
				}
				if (!found)
					throw new NoSuchFieldException();
			} catch (Exception e) {
				if (e instanceof NoSuchFieldException) {
					System.err.println(new StringBuilder("Warning: The class ").append(definingClass).append(" did not define a public static final field for the ").append(getClass().getSimpleName()).append(" with id ").append(numericalID).append(".").toString());
					e.printStackTrace();
				} else {
					System.err.println(new StringBuilder("Warning: ").append(getClass().getSimpleName()).append(" name discovery failed due to an unexpected error.").toString());
					e.printStackTrace();
				}
				// The fallback, such as Foo[3], is cached too, so the warnings print only once.
				name = definingClass.getSimpleName() + "[" + numericalID + "]";
			}
		}
		return name;
	}
	
}
