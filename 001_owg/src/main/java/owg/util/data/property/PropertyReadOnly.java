/*
 * Adds listener registration to a read-only property. Listeners can be plain or weak, in which
 * case they are tied to a Referencer. The weak add and the remove report their outcome as a
 * boolean.
 */
package owg.util.data.property;

import owg.util.data.Referencer;

public interface PropertyReadOnly<T> extends PropertyImmutable<T> {

	public void addListener(PropertyListener<? super T> listener);

	public boolean addWeakListener(Referencer referencer, PropertyListener<? super T> listener);

	public boolean removeListener(Referencer referencer, PropertyListener<T> listener);
}
