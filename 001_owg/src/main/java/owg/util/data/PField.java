package owg.util.data;

/**
 * A modifiable field of {@link PFieldElement}s belonging to a {@link PFieldOwner}.
 */
public interface PField<T extends PFieldElement> extends PFieldImmutable<T> {

	/**
	 * Clears the element at the given index.
	 * @return the removed element
	 * @throws IllegalArgumentException if the element may not be cleared */
	public T clr(int index);

	/**
	 * Puts the element at the given index.
	 * @param exclude a listener (or the owner) that is not notified of the change
	 * @param fireEvents whether the owner and listeners are notified
	 * @throws IllegalArgumentException if the change is vetoed or the index is out of bounds */
	public void set(int index, T child, Object exclude, boolean fireEvents) throws IllegalArgumentException;

	/**
	 * Removes the element at the given index.
	 * @param exclude a listener (or the owner) that is not notified of the change
	 * @param fireEvents whether the owner and listeners are notified
	 * @return the removed element
	 * @throws IllegalArgumentException if the element may not be removed */
	public T remove(int index, Object exclude, boolean fireEvents) throws IllegalArgumentException;
}
