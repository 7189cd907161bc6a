package owg.util.editor2d.operations;

import owg.util.editor2d.Editor2D;

/** A transformation on the the objects in a {@link Editor2D} instance
 */
public abstract class Operation {
	// ======================== Static ================================
	/** A shared {@link Nop} operation.
	 */
	public final static Operation NO_OPERATION = new Nop();
	// ======================== Instance ==============================
	public Operation(){}
	/**
	 * @param w the Editor2D instance to modify
	 * @throws OperationFailedException wrapping any exception that occurs
	 */
	public abstract void apply(Editor2D w) throws OperationFailedException;
}
