package owg.util.editor2d;

/**
 * A generic interface that can decide whether an Entity should get processed in a pass depending on the status of the entity.
 */
public interface InstanceCondition {

	/**
	 * True means the object is processed in the pass. Where the condition is null, every entity is
	 * processed.
	 */
	public boolean accept(Object o);
}
