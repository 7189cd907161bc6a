/*
 * Keeps elements at short indices that never move. Removing an element only nulls its slot and
 * queues the index, and add reuses queued indices first, oldest first, before appending at size.
 * set places an element at a chosen index, growing the array as needed. Lookups compare by
 * identity, and null slots mark empty positions.
 */
package owg.util.data;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class ConstantIndexList<E> {
	public static final int DEFAULT_INITIAL_CAPACITY = 2;

	private short capacity;
	private short size = 0;
	/**
	 * Freed slots in removal order; set must take an index out of here when it refills that slot.
	 */
	private Queue<Short> deletedIndices = new LinkedList<Short>();
	private Object[] allInstances;

	public ConstantIndexList() {
		this(DEFAULT_INITIAL_CAPACITY);
	}

	public ConstantIndexList(int initialCapacity) {
		capacity = (short) initialCapacity;
		allInstances = new Object[capacity];
	}

	public void set(short index, E e) {
		if (index < size) {
			// setting an element to an index already in use
			// verify it's not been deleted
			if (allInstances[index] != null)
				throw new IllegalStateException(
						"The list already has an element (" + allInstances[index] + ") at index: " + index);

			// the index is taken again, so add() must not hand it out
			for (Iterator<Short> it = deletedIndices.iterator(); it.hasNext();) {
				if (it.next() == index) {
					it.remove();
					break;
				}
			}
		} else {
			// setting an element to an index out of bounds
			if (index >= capacity) {
				// Grows to twice the needed length: setting index 5 on capacity 2 makes capacity
				// 12.
				ensureCapacity((short) ((index + 1) * 2));
			}
			// size becomes one past the index, and any slots skipped over stay null.
			size = (short) (index + 1);
		}

		allInstances[index] = e;
	}

	public short add(E e) {
		short index;
		if (deletedIndices.isEmpty()) {
			if (size >= capacity) {
				// max covers a zero capacity, where doubling a size of 0 would not grow: capacity
				// 0 becomes 1, and a full list of 2 becomes 4.
				ensureCapacity((short) Math.max(size * 2, size + 1));
			}

			assert size < capacity;
			index = size;
			++size;
		} else {
			index = deletedIndices.poll();
		}

		allInstances[index] = e;
		return index;
	}

	public short remove(E e) {
		for (short i = 0; i < size; i++) {
			if (allInstances[i] == e) {
				removeIndex(i);
				return i;
			}
		}
		return -1;
	}

	public boolean containsIndex(short index) {
		if (index >= 0 && index < size) {
			return (allInstances[index] != null);
		}
		return false;
	}

	public E get(short index) {
		Object obj = allInstances[index];
		if (obj == null)
			throw new NoSuchElementException("No element at index: " + index);

		@SuppressWarnings("unchecked")
		 E tmp = (E) allInstances[index];
		return tmp;
	}

	public void removeIndex(short index) {
		if (allInstances[index] == null)
			throw new NoSuchElementException("No element at index: " + index);
		// The index stays below size, so containsIndex reports false and get throws until add or
		// set fills the slot again.
		deletedIndices.add(index);
		allInstances[index] = null; // Remove the reference to the object.
	}

	public boolean contains(E e) {
		for (short i = 0; i < size; i++) {
			if (allInstances[i] == e) {
				return true;
			}
		}
		return false;
	}

	protected void ensureCapacity(short minimum) {
		if (capacity < minimum) {
			allInstances = Arrays.copyOf(allInstances, minimum);
			capacity = minimum;
		}
	}

	public int size() {
		return size;
	}
}
