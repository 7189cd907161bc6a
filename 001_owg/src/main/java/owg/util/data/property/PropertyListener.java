/*
 * Callback that gets a property's old and new value when that value changes.
 */
package owg.util.data.property;

public interface PropertyListener<T> {

	public void valueChanged(PropertyImmutable<? extends T> property, T oldValue, T newValue);
}
