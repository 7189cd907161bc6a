package owg.util.data;

/**
 * Does nothing by default; override only to react to changes.
 */
public interface PFieldOwner<E extends PFieldElement>
{
	/** Called when a field owned by this object changes.
	 * 
	 * @param field the changed field
	 * @param newValue the new element
	 * @param index the index of the change */
	default void pFieldChange(PFieldImmutable<? extends E> field, E newValue, int index)
	{}
}
