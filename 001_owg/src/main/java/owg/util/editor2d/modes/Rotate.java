/*
 * Rotates the affected objects about the pivot. The angle is the signed angle between the mouse's
 * offset from the pivot at construction and its current offset, or a typed number when one is
 * entered. Each update rebuilds every object's angle and location from the data saved in inverse,
 * so nothing accumulates. When individualOrigins is set, objects keep their original locations and
 * only their angle changes; R toggles this. Holding Shift scales the mouse angle by
 * SLOW_MULTIPLIER.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * A commencing rotation
 */
public class Rotate extends TransformationMode
{
	/** The slow rotate multiplier */
	public static float SLOW_MULTIPLIER = .1F;
	
	/** Whether objects only rotate in place, keeping their locations */
	boolean individualOrigins;
	
	/** The current rotation in radians */
	float radians;
	
	/** The initial rotation direction */
	V2D firstOffset;
	
	/** The pivot pos */
	V2D pivotPos;
	
	/**
	 * Constructs a new rotation
	 * 
	 * @param e
	 *            the editor
	 */
	public Rotate(Editor2D e, boolean individualOrigins)
	{
		super(e, "Rotate...");
		this.individualOrigins = individualOrigins;
		radians = 0;
		pivotPos = e.getPivotPos();
		// firstOffset is measured with the same mouse query as the later offsets in update, so the
		// two can be compared directly.
		firstOffset = e.eventHandler().getMousePosition(true).sub(pivotPos);
	}
	
	@Override
	protected boolean numberInputAllowed()
	{
		return true;
	}
	
	@Override
	protected void numberInputChanged(KeyEvent e)
	{
		update(e == null ? false : e.isShiftDown());
	}
	
	/**
	 * Invokes the update to happen
	 */
	private void update(boolean slow)
	{
		if (numberValue == null)
		{
			V2D currentOffset = editor.eventHandler().getMousePosition(true)
					.sub(pivotPos);
			// A zero-length offset has no direction, so the angle is 0. Otherwise the unsigned
			// angle takes its sign from the dot product with the perpendicular of firstOffset,
			// which tells which side of the starting direction the mouse is on.
			if (currentOffset.isZero() || firstOffset.isZero()) radians = 0;
			else radians = (float) (currentOffset.angle(firstOffset) * Math
					.signum(currentOffset.dot(firstOffset.clone()
							.perpendicular())))
					* (slow ? SLOW_MULTIPLIER : 1);
		}
		else radians = (float) (numberValue * 0.01745329238474369d);
		
		// baseX and baseY are the rotated images of the unit axes. Each location is rebuilt from
		// its pivot offset in this rotated basis.
		V2D baseX = new V2D(Math.cos(radians), -Math.sin(radians));
		V2D baseY = baseX.clone().perpendicular().reverse();
		
		for (int i = 0; i < affectedIndices.length; i++)
		{
			Transformation.TransformationData oldData = inverse.getData(i);
			int index = affectedIndices[i];
			Placeable2D p = editor.worldObjectsImmutable.get(index).a;
			
			if (p instanceof Rotateable2D)
			{
				Float oldAngle = oldData.angle;
				// A missing angle counts as 0, so the object ends up at exactly the current
				// rotation.
				if (oldAngle == null) oldAngle = 0F;
				((Rotateable2D) p).setAngle(oldAngle + radians, true);
			}
			if (individualOrigins)
			{
				// The saved location is restored, not left alone, so turning individualOrigins on
				// undoes any movement from earlier updates.
				p.setLocation(oldData.x, oldData.y, true);
			}
			else
			{
				// The offset from the pivot is rotated, the pivot is added back, and the result is
				// snapped to the grid before it is applied.
				V2D origOffset = new V2D(oldData.x, oldData.y).sub(pivotPos);
				V2D newLoc = baseX.clone().multiply(origOffset.x())
						.add(baseY, origOffset.y());
				newLoc.add(pivotPos);
				editor.eventHandler().correctToGrid(newLoc, false);
				p.setLocation(newLoc.x(), newLoc.y(), true);
			}
		}
		editor.editorUI().replaceMessage(
				"Rotate " + numericalValueString(radians) + " degrees"
						+ (individualOrigins ? "(Rotation Only)" : ""));
	}
	
	@Override
	protected void nonNumberKey(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			if (e.getKeyCode() == KeyEvent.VK_R)
			{
				// After toggling, the objects are recomputed at once and the mode listeners are
				// told about the change.
				individualOrigins = !individualOrigins;
				update(e.isShiftDown());
				editor.modeListeners.fireEvents(e.getModifiers());
			}
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				terminate(false);
			}
			else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				terminate(true);
			}
		}
	}
	
	/**
	 * Gets the rotation mode
	 * 
	 * @return whether objects only rotate in place
	 */
	public boolean individualOrigins()
	{
		return individualOrigins;
	}
	
	@Override
	protected String getMessage()
	{
		return "Rotated " + numericalValueString(radians) + " degrees"
				+ (individualOrigins ? "(Rotation Only)" : "");
	}
	
	@Override
	public void render(EGL<?> egl)
	{}
	
	@Override
	public void mouse(MouseEvent e)
	{
		// Mouse movement is ignored while a typed number is in force. Button releases still keep
		// the result (left) or cancel it (right).
		if (((e.getID() == MouseEvent.MOUSE_MOVED) || (e.getID() == MouseEvent.MOUSE_DRAGGED))
				&& (numberValue == null))
		{
			update(e.isShiftDown());
		}
		else if (e.getID() == MouseEvent.MOUSE_RELEASED)
		{
			if (e.getButton() == MouseEvent.BUTTON1)
				terminate(false);
			else if (e.getButton() == MouseEvent.BUTTON3) terminate(true);
		}
	}
}
