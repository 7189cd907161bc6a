/*
 * Records the editor's selected indices as an undoable Operation; applying it restores that
 * selection through setSelectedIndices with false, and two snapshots are equal when their index
 * sets are equal.
 */
package owg.util.editor2d;

import java.util.LinkedHashSet;

import owg.util.data.KryoInstance;
import owg.util.editor2d.operations.Operation;

public class StateInfo extends Operation {
	
	LinkedHashSet<Integer> selectedIndices;
	
	@KryoInstance.K private StateInfo() {}
	
	public StateInfo(LinkedHashSet<Integer> set) {
		// Copies the set so later changes to the caller's set do not alter this snapshot.
		this.selectedIndices = new LinkedHashSet<Integer>(set);
	}
	
	@Override
	public void apply(Editor2D w) {
		w.setSelectedIndices(selectedIndices, false);
	}
	
	@Override
	public String toString() {
		return selectedIndices.toString();
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof StateInfo) {
			return compareSet(((StateInfo) other).selectedIndices);
		} else {
			return false;
		}
	}
	
	public boolean compareSet(LinkedHashSet<Integer> other) {
		// Set equality ignores insertion order, so {1, 2} matches {2, 1}; a null set never
		// matches.
		if (other == null || !other.equals(selectedIndices)) {
			return false;
		}
		return true;
	}
}
