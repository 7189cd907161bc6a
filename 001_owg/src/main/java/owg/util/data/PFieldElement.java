package owg.util.data;

/**
 * Any object that implements this interface can be used as an element of a {@link PFieldImmutable}.
 */
public interface PFieldElement
{
	/** Called when this element is added to a field.
	 * @param newField the field this element is added to */
	default void addNotify(PFieldImmutable<?> newField)
	{}
	
	/**
	 * Called when this element is removed from a field.
	 * @param fromField the field this element is removed from */
	default void removeNotify(PFieldImmutable<?> fromField)
	{}
}
