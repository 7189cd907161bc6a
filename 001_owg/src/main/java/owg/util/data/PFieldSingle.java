/*
 * Holds one child element in a field whose minimum and maximum size are both 1, so the slot can be
 * replaced through set but not cleared or removed. set runs the inherited veto check, swaps the
 * value, calls removeNotify on the old child and addNotify on the new one, and then fires events
 * if asked.
 */
package owg.util.data;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class PFieldSingle<T extends PFieldElement> extends PFieldAbstract<T> {

	T value;

	public PFieldSingle(final PFieldOwner<? super T> owner, final Class<T> childType) {
		super(owner, childType);
	}

	@Override
	public int getMinimumSize() {
		return 1;
	}

	@Override
	public int getMaximumSize() {
		return 1;
	}

	@Override
	public T clr(final int index) {
		throw new IllegalArgumentException("Cannot clear non-optional element");
	}

	@Override
	public int indexOf(final Object n) {
		// Compares by identity, not equals, so only the stored instance gives index 0.
		return this.value == n ? 0 : -1;
	}

	@Override
	public int size() {
		// Reports 0 until the first set, even though the minimum size is 1.
		return this.value == null ? 0 : 1;
	}

	@Override
	public T get(final int index) {
		if (index < 0 || index >= 1) {
			throw new IllegalArgumentException("Index out of bounds: " + index + "/1");
		}
		return this.value;
	}

	@Override
	public void set(final int index, final T child, final Object exclude, final boolean fireEvents)
			throws IllegalArgumentException {
		this.checkVetos(exclude, child, index);
		if (index < 0 || index >= 1) {
			throw new IllegalArgumentException("Index out of bounds: " + index + "/1");
		}
		// The old value is kept before it is overwritten so it can get removeNotify and be passed
		// to the events.
		final T rem = this.value;
		this.value = child;
		if (rem != null) {
			rem.removeNotify(this);
		}
		child.addNotify(this);
		if (fireEvents) {
			this.fireEvents(index, rem, child, exclude);
		}
	}

	@Override
	public T remove(final int index, final Object exclude, final boolean fireEvents) throws IllegalArgumentException {
		throw new IllegalArgumentException(this + " is not an optional field and the value cannot be removed.");
	}

	@Override
	public String toString() {
		return "Single " + this.type.getSimpleName() + " on " + this.getOwner();
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			boolean remaining = true;

			@Override
			public boolean hasNext() {
				return this.remaining;
			}

			@Override
			public T next() {
				if (this.remaining) {
					this.remaining = false;
					// The iterator yields exactly one element, the current value, and throws on
					// any later call.
					return PFieldSingle.this.get();
				}
				throw new NoSuchElementException(this + " only has one element.");
			}

		};
	}

}
