/*
 * Undoes a Destroyer by reviving every destroyed object and handing the editor the destroyed
 * pairs, their reinsertion indices and the link operations to restore.
 */
package owg.util.editor2d.operations;

import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;

/** The inverse to the {@link Destroyer} operation
 */
public class Reviver extends Operation {
	// ======================== Instance ==============================
	private Destroyer companion;

	@KryoInstance.K private Reviver() {
	}

	public Reviver(Destroyer companion) {
		this.companion = companion;
	}

	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		// The companion Destroyer must already have been applied; its getters assert that their
		// data is set.
		for (Pair<Placeable2D, ConstructorParams> p : companion.getDestroyedObjects()) {
			p.a.revive();
		}
		w.objectsRevived(companion.getDestroyedObjects(), companion.getReinsertionIndices(), companion.getRestoreLinkData());
	}
}
