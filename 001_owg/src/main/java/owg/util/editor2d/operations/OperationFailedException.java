/*
 * Checked exception thrown by Operation.apply, carrying a message, a wrapped cause, or both.
 */
package owg.util.editor2d.operations;

/** Basically wraps Exceptions that would occur in
 * {@link Operation#apply(Editor2D)}
 */
public class OperationFailedException extends Exception{
	// ======================== Static ================================
	private static final long serialVersionUID = 6655949681564048834L;
	// ======================== Instance ==============================
	public OperationFailedException(Exception cause) {
		super(cause);
	}

	public OperationFailedException(String string) {
		super(string);
	}

	public OperationFailedException(String string, Exception e) {
		super(string, e);
	}
}
