package owg.util.editor2d;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Registry of classes that may stand in for a base class where a constructor parameter type is matched, e.g. a stored
 * parameter type {@link TreeInstanceList} for a constructor that declares {@link InstanceList}.
 */
public class Alternatives {
	private static final HashMap<Class<?>, HashSet<Class<?>>> alternatives = new HashMap<>();
	
	public static synchronized <T> void add(Class<T> base, Class<? extends T> alt) {
		// Registrations are static and never removed, so they apply to every later match in the
		// program.
		alternatives.computeIfAbsent(base, k -> new HashSet<>()).add(alt);
	}
	
	/** Whether the type is the base itself or a registered alternative of it. */
	public static synchronized boolean matches(Class<?> base, Class<?> type) {
		// Only exact identity or a registration counts; an unregistered subclass of base does not
		// match.
		if (base == type)
			return true;
		HashSet<Class<?>> alts = alternatives.get(base);
		return alts != null && alts.contains(type);
	}
}
