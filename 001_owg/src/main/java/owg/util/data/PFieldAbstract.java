package owg.util.data;

import java.util.ArrayList;

/**
 * Base of the {@link PField} implementations: holds the owner, the element type and the {@link PFieldListener}s, and
 * performs the type check and the change notifications for the subclasses.
 */
public abstract class PFieldAbstract<T extends PFieldElement> implements PField<T> {

	protected final PFieldOwner<? super T> owner;
	protected final Class<T> type;
	/**
	 * Listeners are kept in the order added and duplicates are allowed. removeListener removes
	 * only the first equal entry.
	 */
	private final ArrayList<PFieldListener<? super T>> listeners = new ArrayList<>();

	public PFieldAbstract(final PFieldOwner<? super T> owner, final Class<T> childType) {
		this.owner = owner;
		this.type = childType;
	}

	@Override
	public PFieldOwner<? super T> getOwner() {
		return this.owner;
	}

	@Override
	public Class<T> getType() {
		return this.type;
	}

	/** Returns the first element of this field that is an instance of the given type, or null if there is none. */
	@Override
	public <X> X getFavorite(final Class<X> type) {
		// The order is the subclass's iteration order, and null elements never match.
		for (final T e : this) {
			if (type.isInstance(e)) {
				return type.cast(e);
			}
		}
		return null;
	}

	public void addListener(final PFieldListener<? super T> listener) {
		this.listeners.add(listener);
	}

	public void removeListener(final PFieldListener<? super T> listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Checks that the given element may be put at the given index.
	 * @throws IllegalArgumentException if the element is not an instance of the field's type */
	protected void checkVetos(final Object exclude, final T child, final int index) throws IllegalArgumentException {
		// isInstance is false for null, so a null child is always rejected here.
		if (!this.type.isInstance(child)) {
			throw new IllegalArgumentException(child + " cannot be put at " + index + " in " + this);
		}
	}

	/** Notifies the owner and the listeners, except <code>exclude</code>, that the element at the index changed. */
	protected void fireEvents(final int index, final T oldElem, final T newElem, final Object exclude) {
		// The owner is told first, and only the new element. Exclusion compares by identity.
		if (this.owner != null && this.owner != exclude) {
			this.owner.pFieldChange(this, newElem, index);
		}
		// A copy is iterated so that listeners can add or remove listeners while being notified.
		// Such changes take effect from the next event.
		for (final PFieldListener<? super T> l : new ArrayList<>(this.listeners)) {
			if (l != exclude) {
				l.valueChanged(this, index, oldElem, newElem);
			}
		}
	}
}
