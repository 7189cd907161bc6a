/*
 * Attaches a lazily created value to each instance of the given type without keeping the instance
 * alive. get asks the spawner for a value on first use, and an entry goes away once its key is
 * garbage-collected. Objects of other types get null.
 */
package owg.util.data;

import java.util.WeakHashMap;

public class ExternalStore<I, P> {
	public final Class<I> type;
	private final WeakHashMap<I, P> store;
	private final ObjectSpawner<P> spawner;

	public ExternalStore(Class<I> objectType, ObjectSpawner<P> defaultValue) {
		this.type = objectType;
		this.spawner = defaultValue;
		store = new WeakHashMap<>();
	}

	public P get(I instance) {
		if (!type.isAssignableFrom(instance.getClass())) {
			return null;
		}

		P p = store.get(instance);
		if (p == null) {
			p = spawner.createInstance();
			store.put(instance, p);
		}

		return p;
	}
}
