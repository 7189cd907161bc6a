package owg.util.data;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A {@link Referencer} that holds strong references to the objects given to it, so that objects which are otherwise
 * only weakly referenced (such as weak listeners) stay alive for as long as this set does.
 */
public class ReferenceSet implements Referencer {
	/**
	 * Identity-based: equal but distinct objects are each kept alive, and removeReference needs
	 * the same instance. Adding an object twice holds it once, and one remove drops it.
	 */
	private final Set<Object> references = Collections.newSetFromMap(new IdentityHashMap<>());

	@Override
	public void addReference(final Object reference) {
		this.references.add(reference);
	}

	@Override
	public void removeReference(final Object reference) {
		this.references.remove(reference);
	}
}
