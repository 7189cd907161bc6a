/*
 * Holds undo history in parallel fixed-size arrays of 512 slots for selection states, undo and
 * redo operations, counts and labels, with position marking the current slot. clear() empties
 * every slot and resets position to 0 without reallocating.
 */
package owg.util.editor2d;

import java.lang.reflect.Array;
import java.util.Arrays;

import owg.util.data.property.Property;
import owg.util.editor2d.operations.Operation;

public class UndoList {
	
	protected static final int MAX_UNDO_LIST_SIZE = 512;
	protected StateInfo[] stateList;
	protected Operation[] undoList, redoList;
	protected Property<Integer>[] undoCounts;
	protected String[] strings;
	protected int position;
	
	@SuppressWarnings("unchecked")
	public UndoList() {
		stateList = new StateInfo[MAX_UNDO_LIST_SIZE];
		undoList = new Operation[MAX_UNDO_LIST_SIZE];
		redoList = new Operation[MAX_UNDO_LIST_SIZE];
		// Generic arrays cannot be created directly, so a raw Property array is made reflectively
		// and cast.
		undoCounts = (Property<Integer>[]) Array.newInstance(Property.class, MAX_UNDO_LIST_SIZE);
		strings = new String[MAX_UNDO_LIST_SIZE];
		position = 0;
	}
	
	public void clear() {
		Arrays.fill(stateList, null);
		Arrays.fill(undoList, null);
		Arrays.fill(redoList, null);
		Arrays.fill(undoCounts, null);
		Arrays.fill(strings, null);
		position = 0;
	}
}
