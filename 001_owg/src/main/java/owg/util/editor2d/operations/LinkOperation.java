/*
 * Connects a Link field on one world object to a Link field on another. Both ends are addressed by
 * their index in the editor's world object list and by field name, so the operation can be stored
 * and replayed. prepare resolves these reflectively and derives each field's direction from the
 * Output and Input annotations, treating no annotation as both. It then checks compatibility with
 * Linking.fits and, unless forceBreak is set, records the current targets of single-valued
 * connectors. The resolved connectors are cached once; UnlinkOperation reads them to undo the
 * link, and Destroyer calls prepare(w, true) before applying its unlinks.
 */
package owg.util.editor2d.operations;

import java.lang.reflect.Field;

import owg.util.ReflectionUtil;
import owg.util.data.Hidden;
import owg.util.data.KryoInstance;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkUtil;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.modes.Linking;

/** A single Linking action. Links objects Output -> Input
 */
public class LinkOperation extends Operation {
	// ======================== Instance ==============================
	protected Link srcConnectorRestoreValue, dstConnectorRestoreValue;
	/**
	 * Null until prepare succeeds, and UnlinkOperation refuses to run while srcConnector is still
	 * null.
	 */
	protected Link srcConnector, dstConnector;
	private int srcObjectIndex;
	private int dstObjectIndex;
	private String srcFieldName, dstFieldName;
	/**
	 * Once true, prepare does nothing more, so later calls reuse the cached connectors and restore
	 * values even if list indices have since changed.
	 */
	private boolean prepared = false;

	@KryoInstance.K private LinkOperation() {
	}

	/**
	 * 
	 * @param e
	 *            The State to check across
	 * @param srcField
	 *            The source field, holding the value to overwrite if
	 *            applicable.
	 * @param dstField
	 *            The destination field
	 */
	public LinkOperation(Editor2D e, Link<?, ?> srcField, Link<?, ?> dstField) {
		// Owner indices are taken from the editor's list at construction time, so they match the
		// list as it was when the operation was made.
		this(e, e.indexOf(srcField.getOwner()), LinkUtil.nameOf(srcField), e.indexOf(dstField.getOwner()),
				LinkUtil.nameOf(dstField));
	}

	/**
	 * 
	 * @param srcObjectIndex
	 *            the src-field's object's index within the world object -list
	 * @param srcFieldName
	 *            The source field, holding the value to overwrite if
	 *            applicable.
	 * @param dstObjectIndex
	 *            the dst-field's object's index within the world object -list
	 * @param dstFieldName
	 *            The destination field
	 * @param e
	 *            The State to check with
	 */
	public LinkOperation(Editor2D e, int srcObjectIndex, String srcFieldName, int dstObjectIndex, String dstFieldName) {
		// The editor is not consulted here; resolving the indices and names is deferred to
		// prepare.
		this.srcObjectIndex = srcObjectIndex;
		this.srcFieldName = srcFieldName;
		this.dstObjectIndex = dstObjectIndex;
		this.dstFieldName = dstFieldName;
	}

	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		try {
			applyWithoutCatch(w);
		} catch (IllegalArgumentException e) {
			throw new OperationFailedException("Unexpected error during linking: ", e);
		}
	}
	
	public void applyWithoutCatch(Editor2D w) throws IllegalArgumentException {
		// forceBreak false, so on a first prepare the current targets of single-valued connectors
		// are backed up for undo.
		prepare(w, false);
		// link the connectors
		if (srcConnector.contains(dstConnector)) {
			// An existing link is not linked twice; a warning with a stack trace is printed and no
			// exception is thrown.
			new Throwable("Warning: " + srcConnector + " already linked to " + dstConnector).printStackTrace();
		} else {
			srcConnector.link(dstConnector);
		}

		assert(srcConnector.contains(dstConnector)) : "Linking " + srcConnector + " to " + dstConnector + " failed silently";
	}

	@SuppressWarnings("unchecked")
	public void prepare(Editor2D w, boolean forceBreak) {
		if (!prepared) {
			// Checked before get, so the error message can report the list size.
			if (srcObjectIndex >= w.worldObjectsImmutable.size()){
				throw new IllegalArgumentException("The src index "+srcObjectIndex+" is out of range(n="+w.worldObjectsImmutable.size()+")");
			}
			Placeable2D srcObject = w.worldObjectsImmutable.get(srcObjectIndex).a;
			if (dstObjectIndex >= w.worldObjectsImmutable.size()){
				throw new IllegalArgumentException("The dst index "+dstObjectIndex+" is out of range(n="+w.worldObjectsImmutable.size()+")");
			}
			Placeable2D dstObject = w.worldObjectsImmutable.get(dstObjectIndex).a;

			Field srcField = ReflectionUtil.getField(srcObject, this.srcFieldName);
			if (srcField == null) {
				throw new IllegalArgumentException(srcObject.getName() + " has no field with the name " + this.srcFieldName);
			}
			Field dstField = ReflectionUtil.getField(dstObject, this.dstFieldName);
			if (dstField == null) {
				throw new IllegalArgumentException(dstObject.getName() + " has no field with the name " + this.dstFieldName);
			}

			Object srcFieldValue, dstFieldValue;
			byte srcFunc = 0, dstFunc = 0;
			try {
				if (srcField.getAnnotation(Hidden.class) != null) {
					System.err.println("Warning: The linked srcField " + srcField + " is Hidden...");
				}
				if (dstField.getAnnotation(Hidden.class) != null) {
					System.err.println("Warning: The linked dstField " + dstField + " is Hidden...");
				}
				// Example: a field with only @Output gets MASK_OUTPUT, and one with both
				// annotations gets MASK_OUTPUT | MASK_INPUT.
				if (srcField.getAnnotation(Output.class) != null) {
					srcFunc |= LinkUtil.MASK_OUTPUT;
				}
				if (srcField.getAnnotation(Input.class) != null) {
					srcFunc |= LinkUtil.MASK_INPUT;
				}
				if (srcFunc == 0) {
					// default to I/O
					srcFunc = LinkUtil.MASK_INPUT_AND_OUTPUT;
				}
				if (dstField.getAnnotation(Output.class) != null) {
					dstFunc |= LinkUtil.MASK_OUTPUT;
				}
				if (dstField.getAnnotation(Input.class) != null) {
					dstFunc |= LinkUtil.MASK_INPUT;
				}
				if (dstFunc == 0) {
					dstFunc |= LinkUtil.MASK_INPUT_AND_OUTPUT;
				}
				// Needed so non-public link fields can be read by reflection.
				srcField.setAccessible(true);
				dstField.setAccessible(true);
				srcFieldValue = srcField.get(srcObject);
				dstFieldValue = dstField.get(dstObject);
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to get field value: ", e);
			}

			if (!(srcFieldValue instanceof Link<?, ?>)) {
				throw new IllegalArgumentException("The field with name " + srcFieldName + " on " + srcObject + " contained " + srcFieldValue + " which is not an instance of " + Link.class.getSimpleName() + "!");
			}
			if (!(dstFieldValue instanceof Link<?, ?>)) {
				throw new IllegalArgumentException("The field with name " + dstFieldName + " on " + dstObject + " contained " + dstFieldValue + " which is not an instance of " + Link.class.getSimpleName() + "!");
			}

			Link<Placeable2D, ?> srcConnector = (Link<Placeable2D, ?>) srcFieldValue;
			Link<Placeable2D, ?> dstConnector = (Link<Placeable2D, ?>) dstFieldValue;

			// do the types fit?
			String err = Linking.fits(srcObject.getClass(), srcConnector.getOppositeOwnerType(), srcFunc, dstObject.getClass(), dstConnector.getOppositeOwnerType(), dstFunc);
			// fits returns null when the two ends are compatible, and otherwise returns the reason
			// used in this message.
			if (err != null) {
				throw new IllegalArgumentException(this.srcFieldName + " on " + srcObject + " cannot connect to " + this.dstFieldName + " on " + dstObject + " because: " + err);
			}

			// back up the current values of single-valued connectors, unless the links are forcibly broken
			Link<?, ?> srcConnectorRestoreValue = null, dstConnectorRestoreValue = null;
			// With forceBreak true, both restore values stay null, so UnlinkOperation only unlinks
			// and relinks no earlier targets.
			if (!forceBreak) {
				if (srcConnector.isSingleValued()) {
					srcConnectorRestoreValue = srcConnector.get();
				}
				if (dstConnector.isSingleValued()) {
					dstConnectorRestoreValue = dstConnector.get();
				}
			}

			// Fields are assigned only after every check passes, so a failed first prepare leaves
			// prepared false and a later call retries from scratch.
			this.srcConnector = srcConnector;
			this.dstConnector = dstConnector;
			this.srcConnectorRestoreValue = srcConnectorRestoreValue;
			this.dstConnectorRestoreValue = dstConnectorRestoreValue;
			this.prepared = true;
		}
	}

}
