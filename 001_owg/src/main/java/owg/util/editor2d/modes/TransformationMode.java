package owg.util.editor2d.modes;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;

import owg.util.DecimalFormat;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.operations.OperationFailedException;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;

/**
 * Base for modes that move the selection interactively, with optional typed numeric input. The
 * selection and its starting state are fixed when the mode is created, so later changes to the
 * selection do not change which objects move.
 */
public abstract class TransformationMode extends Mode {

	public final static DecimalFormat threeDecimal = new DecimalFormat("0.000");
	
	//Reference to pivot object to operate around
	protected final Placeable2D pivot;
	//Pivot mode of pivot
	protected final Editor2D.Pivot pivotMode;
	//Indices of affected objects
	protected final Integer[] affectedIndices;
	//Transformation for undo mode.
	protected final Transformation inverse; 

	public TransformationMode(Editor2D e, String initialMessage) {
		super(e);
		e.editorUI().message(initialMessage);
		// The order is kept, so affectedIndices[i] matches inverse.getData(i) in subclasses.
		affectedIndices = new Integer[e.selectedIndices.size()];
		e.selectedIndices.toArray(affectedIndices);
		inverse = new Transformation(e, affectedIndices); //Calculate inverse before anything is moved
		pivotMode = editor.settings.pivot.get();
		pivot = editor.getPivotObject();
	}


	
	/**
	 * Helper function to make a vector pointing up given an angle
	 * Angle in radians. Note clockwise direction.
	 */
	protected V2D yOf(Placeable2D obj) {
		if (obj instanceof Rotateable2D) {
			// Negating the sine turns angles clockwise. Angle 0 gives (0, 1); xOf at angle 0 gives
			// (1, 0), and at PI/2 gives (0, -1).
			return new V2D(Math.cos(((Rotateable2D)obj).getAngle() - Math.PI/2),
					-Math.sin(((Rotateable2D)obj).getAngle() - Math.PI/2));
		} else {
			return V2D.Y;
		}
	}
	
	/**
	 * Helper function to make a vector pointing right given an angle
	 * Angle in radians. Note clockwise direction.
	 */
	protected V2D xOf(Placeable2D obj) {
		if (obj instanceof Rotateable2D) {
			return new V2D(Math.cos(((Rotateable2D)obj).getAngle()),
					-Math.sin(((Rotateable2D)obj).getAngle()));
		} else {
			return V2D.X;
		}
	}
	
	/**
	 * Exit the mode.
	 * parameter cancel controls whether to revert the changes instead of keeping them
	 */
	@Override
	public final void terminate(boolean cancel) {
		// Cancelling restores positions from the snapshot without recording an undo step. If that
		// fails it is only logged, and the mode still finishes.
		if (cancel) {
			editor.editorUI().replaceMessage("Transformation Cancelled.");
			try {
				inverse.apply(editor);
			} catch (OperationFailedException e) {
				System.err.println("Error: Could not cancel transformation: ");
				e.printStackTrace();
			}
		} else {
			// The current positions become the redo state, and the snapshot taken at construction
			// becomes the undo state.
			Transformation op = new Transformation (editor, affectedIndices);
			editor.execute(op, inverse, true, getMessage(),true,false);
		}
		editor.modeFinished();
	}

	
	@Override
	public final void key(KeyEvent e) {
		boolean changed = false;
		//Key events controlling number entry
		if (e.getID() == KeyEvent.KEY_PRESSED && numberInputAllowed()) {
			int code = e.getKeyCode();
			// The modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+V is not treated as paste.
			if (code == KeyEvent.VK_V && e.getModifiers() == KeyEvent.CTRL_MASK) {
				try {
					Object data = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
					// The text is parsed only to reject it. If the clipboard is unavailable, not
					// text, or not a number, the buffer is untouched and changed stays false.
					Double.parseDouble((String)data); //Validate clipboard content
					numberInput = (String)data;
					changed = true;
				} catch (Exception err) {
					System.out.println(err.getMessage());
				}
			}
			// The sign is kept apart from the digits. Toggling it with an empty buffer still
			// leaves numberValue null.
			if (code == KeyEvent.VK_MINUS) {
				numberNegative = !numberNegative;
				changed = true;
			}
			if (code == KeyEvent.VK_PERIOD) {
				// Starting with "0." keeps the buffer parseable. Only one decimal point is ever
				// added.
				if (numberInput == null) {
					numberInput = "0.";
					changed = true;
				} else if (!numberInput.contains(".")) {
					numberInput += '.';
					changed = true;
				}
			}
			// Deleting the last character also resets the sign, which returns to the not-typing
			// state.
			if (code == KeyEvent.VK_BACK_SPACE && numberInput != null) {
				if (numberInput.length() > 1) {
					numberInput = numberInput.substring(0,numberInput.length()-1);
				} else {
					numberInput = null;
					numberNegative = false;
				}
				changed = true;
			}
			
			// Only the main-row digit keys VK_0 to VK_9 are handled.
			for (int i = 0; i < 10; i++) {
				if (code == KeyEvent.VK_0+i) {
					char c = (char)('0' + i);
					if (numberInput == null) {
						numberInput = String.valueOf(c);
					} else {
						numberInput += c;
					}
					changed = true;
				}
			}
		}
		// Any key that did not change the buffer goes to nonNumberKey. This includes key releases
		// and every key while input is disallowed.
		if (changed) {
			numberValue = getNumberInputValue();
			numberInputChanged(e);
		} else {
			nonNumberKey(e);
		}
	}
	
	protected void clearNumberInput() {
		numberInput = null;
		numberNegative = false;
		numberValue = null;
	}
	
	/**
	 * Set number input value - as if user had typed it in
	 */
	public void setNumberValue(double value) {
		// The sign goes into the flag, so -2.5 is stored as "2.5" with numberNegative set. The
		// event passed on is null, so subclasses must accept null.
		if (value < 0) {
			numberInput = String.valueOf(Math.abs(value));
			numberNegative = true;
		} else {
			numberInput = String.valueOf(value);
			numberNegative = false;
		}
		numberValue = value;
		numberInputChanged(null);
	}


	/**
	 * Controls whether the string numerical input is currently allowed to be operated
	 */
	protected abstract boolean numberInputAllowed();
	/**
	 * Run when number input is changed and some handling might need to occur.
	 */
	protected abstract void numberInputChanged(KeyEvent e);
	
	/**
	 * All key events other than those controlling the number input box
	 */
	protected abstract void nonNumberKey(KeyEvent e);


	/**
	 * Actual number input value or null if not currently typing
	 */
	protected Double numberValue = null;
	/**
	 * Number input buffer
	 */
	private String numberInput = null;
	/**
	 * If number entry buffer is negative
	 */
	private boolean numberNegative = false;
	
	/**
	 * Applies the sign flag. For example, "12." with the flag set gives -12.0.
	 */
	private Double getNumberInputValue() {
		if (numberInput != null) {
			try {
				Double value = Double.parseDouble(numberInput);
				return value * (numberNegative ? -1 : 1);
			} catch (NumberFormatException e) { //Should never occur
				clearNumberInput();
				System.err.println("Unexpected error in parsing " + numberInput);
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	
	private String getNumberInputString() {
		if (numberInput == null) return null;
		if (numberNegative) return "-" + numberInput;
		return numberInput;
	}
	
	/**
	 * Helper function to format a value for display, preferring the typed number input if any
	 */
	protected String numericalValueString(double literalvalue) {
		String numberInput = getNumberInputString();
		// Rotate shows the typed text or the value in degrees, followed by the raw radians. For
		// example, PI/2 shows as 90.000`(1.5707963267948966).
		if (this instanceof Rotate) {
			String degrees;
			if (numberInput == null) 
				degrees = threeDecimal.format(literalvalue * 57.295780181884766); //Radians to degrees
			else 
				degrees = numberInput;
			return degrees + "`(" + literalvalue + ")";
		}
		if (numberInput == null)
			return String.valueOf(literalvalue);
		return numberInput;
	}
	
	
	/**
	 * Get the message to display on the statusbar in the editor
	 */
	protected abstract String getMessage();
	
	@Override
	public boolean shouldUpdateHighlight() {
		return true;
	}
	
}
