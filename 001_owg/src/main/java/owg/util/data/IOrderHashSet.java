/*
 * Implements a hash set whose entries sit on two linked structures at once: a singly linked chain
 * per bucket for lookup, and a doubly linked list in insertion order for iteration, polling and
 * toArray. Every mutation must update both: add prepends to the bucket chain and appends to the
 * list, while removal goes through takeFromBucket and then unlinks from the list. Each entry
 * records its bucket index, so removal by position finds its chain without rehashing, and expand
 * rebuilds every chain by walking the list. No method is synchronized, and iterators do not detect
 * concurrent changes.
 */
package owg.util.data;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A {@link Set} that keeps insertion order, similar to {@link LinkedHashSet}. Elements can also be polled and iterated from either end.
 *
 */
public class IOrderHashSet<K> implements Set<K>, Iterable<K> {
	
	/**
	 * One node per element, shared by its bucket chain (bucketNext) and the insertion-order list
	 * (linkPrevious, linkNext); hashedIndex must match the bucket the node currently sits in.
	 */
	protected static class Entry<G> {
		final G value;
		
		int hashedIndex;
		
		Entry<G> bucketNext;
		
		Entry<G> linkPrevious, linkNext;
		
		public Entry(G value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return hashedIndex + ": " + value;
		}
	}
	
	protected Entry<K> buckets[];
	
	protected Entry<K> first = null, last = null;
	
	protected int size = 0;
	
	public IOrderHashSet() {
		this(9);
	}
	
	@SuppressWarnings("unchecked")
	public IOrderHashSet(int initialBuckets) {
		buckets = new Entry[initialBuckets];
	}
	
	public IOrderHashSet(Collection<K> initialElements) {
		// Sizes the table before adding, e.g. 10 elements give (3 + 3) * 3 = 18 buckets; integer
		// division makes 0 to 2 elements give 9.
		this((3 + initialElements.size() / 3) * 3);
		addAll(initialElements);
	}
	
	/**
	 * Decides growth from the new chain length and the number of buckets beyond size. With 9
	 * buckets, a one-entry chain triggers expand once size reaches 7, since (9 - 7) / 3 = 0. Once
	 * size reaches the bucket count, the limit is zero or negative and every add expands.
	 */
	protected boolean shouldExpand(int bucketSize) {
		return bucketSize > (buckets.length - size) / 3;
	}
	
	/**
	 * Throws NullPointerException on an empty set because first is null; pollFirst returns null
	 * instead.
	 */
	public K first() {
		return first.value;
	}

	public K last() {
		return last.value;
	}
	
	public int size() {
		return size;
	}
	
	/**
	 * Returns number of buckets (empty and not)
	 */
	public int getNumBuckets() {
		return buckets.length;
	}
	
	/**
	 * Returns length of the longest bucket list
	 */
	public int getWorstBucketLoad() {
		// Walks every chain, so it costs time proportional to the bucket count plus size.
		int worst = 0;
		for (Entry<K> bucket : buckets) {
			int n = 0;
			while (bucket != null) {
				n++;
				bucket = bucket.bucketNext;
			}
			if (n > worst) {
				worst = n;
			}
		}
		return worst;
	}
	
	public boolean isEmpty() {
		return size == 0;
	}
		
	protected int ind(Object v) {
		// Java's % can be negative, so the remainder is shifted by the length and reduced again,
		// e.g. hash -7 with 9 buckets gives (-7 + 9) % 9 = 2; null always maps to bucket 0.
		return v == null ? 0 : (v.hashCode() % buckets.length + buckets.length) % buckets.length;
	}
	
	protected boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b); // Same as Objects.equals in Java 7
	}

	public boolean contains(Object o) {
		Entry<K> bucket = buckets[ind(o)];
		while (bucket != null) {
			if (eq(bucket.value, o)) {
				return true;
			}
			bucket = bucket.bucketNext;
		}
		
		return false;
	}
	
	public Object[] toArray() {
		return toArray(new Object[size]);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T[] toArray(T[] a) {
		// The runtime component type drives both the new array and the per-element cast, so an
		// element of the wrong type throws ClassCastException.
		Class<?> cls = a.getClass().getComponentType();
		if (a.length < size) {
			a = (T[]) Array.newInstance(cls, size);
		}
		
		Entry<K> e = first;
		for (int i = 0; i < size; i++) {
			T v = (T) cls.cast(e.value);
			a[i] = v;
			e = e.linkNext;
		}
		assert e == null;
		
		// When the array is larger than the set, the slot after the last element is set to null to
		// mark the end, as the Collection contract asks.
		if (a.length > size) {
			a[size] = null;
		}
		
		return a;
	}
	
	/**
	 * Lists entries in insertion order as hashedIndex: value, for the assertion messages below.
	 */
	protected String debugString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		Entry<K> e = first;
		while (e != null) {
			if (e != first)
				sb.append(", ");
			sb.append(e.toString());
			e = e.linkNext;
		}
		sb.append(']');
		return sb.toString();
	}
	
	protected String debugString(int atIndex) {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		Entry<K> e = buckets[atIndex];
		while (e != null) {
			if (e != buckets[atIndex])
				sb.append(", ");
			sb.append(e.toString());
			e = e.bucketNext;
		}
		sb.append('}');
		return sb.toString();
	}
	
	public boolean add(K e) {
		// i ends as the length of the existing chain, counted while scanning for a duplicate, so i
		// + 1 is the chain length after the insert.
		int atIndex = ind(e), i = 0;
		Entry<K> bucket = buckets[atIndex];
		while (bucket != null) {
			if (eq(bucket.value, e)) {
				return false;
			}
			bucket = bucket.bucketNext;
			i++;
		}
		
		// The new entry is pushed at the head of its chain and appended at the tail of the
		// insertion list; its linkNext stays null as the new last.
		bucket = new Entry<K>(e);
		bucket.bucketNext = buckets[atIndex];
		buckets[atIndex] = bucket;
		bucket.hashedIndex = atIndex;
		
		bucket.linkPrevious = last;
		if (first == null) {
			first = bucket;
		} else {
			last.linkNext = bucket;
		}
		last = bucket;
		
		size++;
		
		// Growth is checked only after size and links are updated, because expand rebuilds the
		// chains by walking the insertion list.
		if (shouldExpand(i + 1)) {
			expand();
		}
		
		return true;
	}
	
	protected void expand() {
		// Hardly any work to be done: We just have to create a new bucket array and update every entry's hashedIndex and bucket link
		
		@SuppressWarnings("unchecked")
		Entry<K>[] newBuckets = new Entry[buckets.length * 3 / 2 + 7];
		// The bucket count grows to len * 3 / 2 + 7, e.g. 9 buckets become 20 and 20 become 37;
		// the old array is simply dropped.
		buckets = newBuckets;
		
		// Each entry's bucketNext is overwritten when it is pushed onto its new chain, so the old
		// chains need no clearing; the rebuilt chains hold entries in reverse insertion order.
		Entry<K> e = first;
		while (e != null) {
			int atIndex = ind(e.value);
			e.bucketNext = buckets[atIndex];
			buckets[atIndex] = e;
			e.hashedIndex = atIndex;
			e = e.linkNext;
		}
	}

	public boolean remove(Object o) {
		int atIndex = ind(o);
		
		// The bucket is found by hashing o, whereas pollFirst, pollLast and iterator removal use
		// the stored hashedIndex.
		Entry<K> bucketE = takeFromBucket(atIndex, o);
		
		if (bucketE == null) {
			return false;
		}
		
		purgeLinks(bucketE);
		size--;

		return true;
	}
	
	/**
	 * Puts the object o out of its bucket, but doesn't remove it from the links list.
	 */
	protected Entry<K> takeFromBucket(int atIndex, Object o) {
		Entry<K> prevBucket = null;
		Entry<K> bucket = buckets[atIndex];
		while (bucket != null) {
			if (eq(bucket.value, o)) {
				if (prevBucket == null)
					buckets[atIndex] = bucket.bucketNext;
				else
					prevBucket.bucketNext = bucket.bucketNext;
				
				return bucket;
			} else {
				prevBucket = bucket;
			}
			bucket = bucket.bucketNext;
		}
		
		return null;
	}
	
	/**
	 * Unlinks from the insertion list only, patching the neighbours or first/last. The removed
	 * entry's own link fields are left unchanged; the iterators have already saved their next
	 * entry before removing.
	 */
	protected void purgeLinks(Entry<K> bucket) {
		if (bucket == first)
			first = bucket.linkNext;
		else
			bucket.linkPrevious.linkNext = bucket.linkNext;
		
		if (bucket == last)
			last = bucket.linkPrevious;
		else
			bucket.linkNext.linkPrevious = bucket.linkPrevious;
	}

	public boolean containsAll(Collection<?> c) {
		for (Object e : c) {
			if (!contains(e)) {
				return false;
			}
		}
		return true;
	}

	public boolean addAll(Collection<? extends K> c) {
		boolean ch = false;
		for (K e : c) {
			ch |= add(e);
		}
		return ch;
	}

	@SuppressWarnings("unchecked")
	public boolean retainAll(Collection<?> c) {
		// A non-Set argument is copied into an IOrderHashSet, so each contains below is a hash
		// lookup rather than a scan of c.
		if (!(c instanceof Set)) {
			c = new IOrderHashSet<K>((Collection<K>)c);
		}
		boolean ch = false;
		for (Iterator<K> it = iterator(); it.hasNext(); ) {
			K e = it.next();
			if (!c.contains(e)) {
				it.remove();
				ch = true;
			}
		}
		return ch;
	}

	public boolean removeAll(Collection<?> c) {
		boolean ch = false;
		for (Object e : c) {
			ch |= remove(e);
		}
		return ch;
	}

	public void clear() {
		// Clear the bucket and links lists and set size 0
		first = null;
		last = null;
		
		// Clear the buckets without reallocating the array
		Arrays.fill(buckets, null);

		// The bucket count reached by earlier expansion is kept after clear.
		size = 0;
	}
	
	/**
	 * Returns null on an empty set, which cannot be told apart from a stored null element; the
	 * links are patched here directly instead of through purgeLinks.
	 */
	public K pollFirst() {
		if (first == null) {
			return null;
		}
		
		// hashedIndex locates the chain without recomputing the hash, and the assertion checks
		// that the chain still holds this same entry.
		int atIndex = first.hashedIndex;
		Entry<K> rem = takeFromBucket(atIndex, first.value);
		assert rem == first : "Got " + rem + ", expected " + first + ", bucket"+atIndex+"="+debugString(atIndex) + ", set=" +debugString();
		
		Entry<K> pulled = first;
		// A single-element set becomes empty: last is cleared here, and first becomes null from
		// linkNext below.
		if (last == first)
			last = null;
		
		first = first.linkNext;
		if (first != null)
			first.linkPrevious = null;
		
		size--;
		return pulled.value;
	}

	public K pollLast() {
		if (last == null) {
			return null;
		}
		
		int atIndex = last.hashedIndex;
		Entry<K> rem = takeFromBucket(atIndex, last.value);
		assert rem == last : "Got " + rem + ", expected " + last + ", bucket"+atIndex+"="+debugString(atIndex) + ", set=" +debugString();
		
		Entry<K> pulled = last;
		if (first == last)
			first = null;
		
		last = last.linkPrevious;
		if (last != null)
			last.linkNext = null;

		size--;
		return pulled.value;
	}

	/**
	 * Equal to any Set of the same size whose elements are all contained here, regardless of
	 * order.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Set)) {
			return false;
		}
		Set<?> s = (Set<?>) o;
		return s.size() == size && containsAll(s);
	}

	@Override
	public int hashCode() {
		// Sums element hashes with null counted as 0, matching the Set contract so equal sets of
		// other classes give the same hash.
		int h = 0;
		for (Entry<K> e = first; e != null; e = e.linkNext) {
			h += e.value == null ? 0 : e.value.hashCode();
		}
		return h;
	}

	// Iterates in insertion order, without concurrent modification checks
	public Iterator<K> iterator() {
		// Keeps the entry last returned (current) and the one to return next. next is saved before
		// any removal, so removing current does not break the walk. An exhausted iterator throws
		// IllegalStateException rather than NoSuchElementException.
		return new Iterator<K>() {
			Entry<K> current = null, next = first;

			public boolean hasNext() {
				return next != null;
			}

			public K next() {
				if (next == null) {
					throw new IllegalStateException("Cannot go to the next element because there is no next element");
				}
				current = next;
				next = current.linkNext;
				return current.value;
			}

			public void remove() {
				if (current == null) {
					throw new IllegalStateException("Can only call remove once after a call to next");
				}
				int atIndex = current.hashedIndex;
				Entry<K> rem = takeFromBucket(atIndex, current.value);
				assert rem == current : "Got " + rem + ", expected " + current + ", bucket"+atIndex+"="+debugString(atIndex) + ", set=" +debugString();
				purgeLinks(current);
				size--;
				// Clearing current makes a second remove without a call to next in between throw.
				current = null;
			}
		};
	}

	/**
	 * Works like iterator but walks from last through linkPrevious.
	 */
	public Iterator<K> descendingIterator() {
		return new Iterator<K>() {
			Entry<K> current = null, previous = last;

			public boolean hasNext() {
				return previous != null;
			}

			public K next() {
				if (previous == null) {
					throw new IllegalStateException("Cannot go to the next element because there is no next element");
				}
				current = previous;
				previous = current.linkPrevious;
				return current.value;
			}

			public void remove() {
				if (current == null) {
					throw new IllegalStateException("Can only call remove once after a call to next");
				}
				int atIndex = current.hashedIndex;
				Entry<K> rem = takeFromBucket(atIndex, current.value);
				assert rem == current : "Got " + rem + ", expected " + current + ", bucket"+atIndex+"="+debugString(atIndex) + ", set=" +debugString();
				purgeLinks(current);
				size--;
				current = null;
			}
		};
	}

}
