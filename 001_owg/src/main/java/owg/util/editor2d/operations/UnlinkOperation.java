/*
 * Reverses a LinkOperation by unlinking its cached connectors, then relinking the earlier targets
 * that prepare recorded for single-valued connectors.
 */
package owg.util.editor2d.operations;

import owg.util.data.KryoInstance;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.linking.Link;

/** Reverse of {@link LinkOperation}
 */
public class UnlinkOperation extends Operation {
	// ======================== Instance ==============================
	private LinkOperation companion;
	@KryoInstance.K private UnlinkOperation(){
	}
	public UnlinkOperation(LinkOperation companion) {
		this.companion = companion;
	}

	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		// srcConnector stays null until the companion's prepare has succeeded.
		if (companion.srcConnector == null){
			throw new OperationFailedException(this+" could not be applied because the linker has not been sucessfully executed!");
		}
		Link<?,?> srcConnectorRestoreValue = null;
		boolean srcConnectorCompleted = false;
		try {
			if (!companion.srcConnector.contains(companion.dstConnector)) {
				new Throwable("Warning: " + companion.srcConnector + " is not connected to " + companion.dstConnector).printStackTrace();
			} else {
				companion.srcConnector.unlink(companion.dstConnector);
			}
			// The source's current value is saved first, so the catch below can put it back.
			if (companion.srcConnectorRestoreValue != null) {
				srcConnectorRestoreValue = companion.srcConnector.get();
				companion.srcConnector.link(companion.srcConnectorRestoreValue);
			}
			srcConnectorCompleted = true;
			if (companion.dstConnectorRestoreValue != null) {
				companion.dstConnector.link(companion.dstConnectorRestoreValue);
			}
		} catch (Exception e) {
			// If a failure comes after the source step, the source is reset. It is unlinked from
			// dst when no backup was relinked, or relinked to the value it held before the
			// restore.
			if (srcConnectorCompleted) {
				if (srcConnectorRestoreValue == null) {
					companion.srcConnector.unlink(companion.dstConnector);
				} else {
					companion.srcConnector.link(srcConnectorRestoreValue);
				}
			}
			throw new OperationFailedException("Unlinking failed!", e);
		}
	}

}
