package owg.util.editor2d.operations;

import owg.util.editor2d.Editor2D;

/** A "null"-operation, does nothing when applied
 */
public class Nop extends Operation {
	// ======================== Instance ==============================
	public Nop(){}
	/**
	 * Never touches the editor and never throws.
	 */
	@Override
	public void apply(Editor2D w) {
		// Nothing to do
	}
}
