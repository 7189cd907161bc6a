package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * Moves the selection by mouse or typed offset, either freely or constrained to a world axis or a
 * local axis.
 */
public class Translate extends TransformationMode {
	
	/**
	 * Scales the offset while Shift is held.
	 */
	public static double SLOW_MULTIPLIER = 0.1;
	
	//True if mouse will directly control position. 
	protected boolean absolute;
	//Last executed position of the mouse. Kept track of in order to move based on change rather than absolute position.
	protected V2D lastMouse;
	//Offset of objects from origin point. 
	protected V2D tOffset;
	//Axis to move along. VIEW moves in both directions
	protected Editor2D.Axes axis;
	//Pivot point to measure distance diff to absolute position
	protected final V2D pivotStart;
	
	
	/**
	 * Initialize movement
	 * @param e The editor
	 * @param axis Axis to move along
	 * @param absolute If true object(s) follow mouse's exact position. 
	 * If false objects will move at their initial distance from mouse. 
	 */
	public Translate(Editor2D e, Editor2D.Axes axis, boolean absolute) {
		super(e, "Grab...");
		
		// Relative movement is measured from the mouse position at grab time.
		lastMouse = e.eventHandler().getMousePosition(true);
		tOffset = new V2D();
		this.absolute = absolute;
		
		pivotStart = new V2D();
		// With no pivot this stays at (0, 0), and update does nothing.
		if (pivot != null)
			pivotStart.set(pivot.getX(), pivot.getY());
		
		this.axis = axis;
	}

	@Override
	protected boolean numberInputAllowed() {
		// Typed values set one component, so they are refused in VIEW, which has two.
		return axis != Editor2D.Axes.VIEW; 
	}
	

	@Override
	public void mouse(java.awt.event.MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				terminate(false);
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				terminate(true);
			}
		} else if ((e.getID() == MouseEvent.MOUSE_DRAGGED || e.getID() == MouseEvent.MOUSE_MOVED) && numberValue == null) {
			update(e.isShiftDown());
		}
	}
	
	/**
	 * Update the object positions with the updated mouse position and reset lastMouse. 
	 */
	private void update(boolean slow) {
		if (pivot == null) return; //Cant do anything

		V2D mpos = editor.eventHandler().getMousePosition(true);
		if (numberValue == null) { //Only update tOffset if no number value explicitly provided
			// In absolute mode the whole distance from the pivot start is scaled. For example,
			// pivot (10, 0), mouse (30, 0) and Shift give an offset of (2, 0). In relative mode
			// only the latest mouse delta is scaled and added.
			if (absolute) tOffset.set(mpos).add(-pivotStart.x(), -pivotStart.y()).multiply(slow ? SLOW_MULTIPLIER : 1);
			else tOffset.add(mpos.clone().sub(lastMouse), slow ? SLOW_MULTIPLIER : 1);
		}

		String numericStr = null;
		if (axis == Editor2D.Axes.X) {
			if (numberValue != null) tOffset.x(numberValue);
			tOffset.y(0);
			numericStr = numericalValueString(tOffset.x());
		} else if (axis == Editor2D.Axes.Y) {
			if (numberValue != null) tOffset.y(numberValue);
			tOffset.x(0);
			numericStr = numericalValueString(tOffset.y());
		} else if (axis == Editor2D.Axes.VIEW) {
			numericStr = numericalValueString(tOffset.x()) + ", " + numericalValueString(tOffset.y());
		}
		
		for (int i = 0; i < affectedIndices.length; i++) {
			int index = affectedIndices[i];
			Pair<Placeable2D, ConstructorParams> p = editor.worldObjectsImmutable.get(index);
			
			V2D localOffset;
			//Handle moving along local axes. 
			if (axis == Editor2D.Axes.LOCAL_X || axis == Editor2D.Axes.LOCAL_Y) {
				Placeable2D localPivot;

				//Compute transform in local space
				if (pivotMode == Editor2D.Pivot.FIRST_SELECTED || pivotMode == Editor2D.Pivot.LAST_SELECTED) {
					localPivot = pivot;
				} else {
					localPivot = p.a;
				}
				
				V2D localAxis;
				if (axis == Editor2D.Axes.LOCAL_X) {
					localAxis = xOf(localPivot);
				} else {
					localAxis = yOf(localPivot);
				}
				
				double dotty; 
				if (numberValue == null)
					dotty = tOffset.dot(localAxis);
				else
					dotty = numberValue;
					
				localOffset = localAxis.clone().multiply(dotty);
				// The displayed value is the pivot's own distance along its axis.
				if (p.a == pivot) numericStr = numericalValueString(dotty);
			} else {
				localOffset = tOffset.clone();
			}
			
			//Add the original position to the offset, keeping the locked coordinate at its original value. 
			if (axis == Editor2D.Axes.X) localOffset.y(inverse.getData(i).y);
			else localOffset.p[1] += inverse.getData(i).y;
			if (axis == Editor2D.Axes.Y) localOffset.x(inverse.getData(i).x);
			else localOffset.p[0] += inverse.getData(i).x;

			editor.eventHandler().correctToGrid(localOffset, false);
			p.a.setLocation(localOffset.x(), localOffset.y());
		}
		
		
		//Show message in editor
		editor.editorUI().replaceMessage(
				"Grab(" + axis + "): " + numericStr
				+ (absolute && numberValue == null ? "(Direct)" : ""));

		// This is updated even while a typed value is active, so relative mouse movement resumes
		// from here.
		lastMouse.set(mpos);
	}
	
	@Override
	public void render(EGL<?> g2d) {
	}
	
	
	@Override
	public void nonNumberKey(KeyEvent e) {
		// Pressing or releasing Shift reapplies the offset, so slow mode takes effect at once.
		if (e.getKeyCode() == KeyEvent.VK_SHIFT && (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_RELEASED)
				&& numberValue == null) {
			update(e.isShiftDown());
		} else if (e.getID() == KeyEvent.KEY_PRESSED) {
			if (e.getKeyCode() == KeyEvent.VK_G) { //Toggle absolute mode
				absolute = !absolute;	
			} else if (e.getKeyCode() == KeyEvent.VK_X) { //Toggle x mode
				if (axis == Editor2D.Axes.X) {
					// The cycle is X, LOCAL_X, VIEW, then X again. Typed input is cleared on
					// entering VIEW because VIEW refuses it.
					axis = Editor2D.Axes.LOCAL_X;
				} else if (axis == Editor2D.Axes.LOCAL_X) {
					axis = Editor2D.Axes.VIEW;
					clearNumberInput();
				} else {
					axis = Editor2D.Axes.X;
				}
			} else if (e.getKeyCode() == KeyEvent.VK_Y) { //Toggle y mode
				if (axis == Editor2D.Axes.Y) {
					axis = Editor2D.Axes.LOCAL_Y;
				} else if (axis == Editor2D.Axes.LOCAL_Y) {
					axis = Editor2D.Axes.VIEW;
					clearNumberInput();
				} else {
					axis = Editor2D.Axes.Y;
				}
			} else {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					terminate(false);
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					terminate(true);
				}
				// Enter and Escape end the mode, and other keys are ignored. Neither fires
				// listeners or updates.
				return;
			}
			editor.modeListeners.fireEvents(e.getModifiers());
			update(e.isShiftDown());
		}
	}


	@Override
	protected void numberInputChanged(KeyEvent e) {
		// With the typed value cleared, the offset restarts at zero. Relative mode then continues
		// only from new mouse movement.
		if (numberValue == null)
			tOffset.set(V2D.ZERO);
		update(e == null ? false : e.isShiftDown());
	}
	
	@Override
	protected String getMessage() {
		if (pivot == null) return "Move no objects...";
	
		String out = "Move objects ";
		if (axis == Editor2D.Axes.VIEW) {
			// The message is read from the pivot's actual displacement, after grid correction.
			out += "by " + numericalValueString(pivot.getX() - pivotStart.x()) + ", " + numericalValueString(pivot.getY() - pivotStart.y());
		} else if (axis == Editor2D.Axes.X) {
			out += "along X axis by " + numericalValueString(pivot.getX() - pivotStart.x());
		} else if (axis == Editor2D.Axes.Y) {
			out += "along Y axis by " + numericalValueString(pivot.getY() - pivotStart.y());
		} else {
			V2D dist = new V2D(pivot.getX(), pivot.getY()).sub(pivotStart);
			double projected = dist.dot(axis == Editor2D.Axes.LOCAL_X ? xOf(pivot) : yOf(pivot));
			out += "along " + axis + " by " + numericalValueString(projected);
		}
		return out;
	}
	
	public Editor2D.Axes getAxis() {
		return axis;
	}
	
}
