/*
 * Lets an owner look at a proposed value for a property and return the value to use instead.
 */
package owg.util.data.property;

public interface PropertyModifier<X> {

	public X parameterModification(PropertyImmutable<?> property, X current, X proposed);
}
