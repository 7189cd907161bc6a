/*
 * Exposes a typed value, its type, a cast to that type and its owning modifier, with no way to
 * change the value.
 */
package owg.util.data.property;

public interface PropertyImmutable<T> {

	public T get();
	public T cast(Object value);
	public Class<T> getType();
	public PropertyModifier<? super T> getOwner();
	
}
