/*
 * Scales each affected object separately along X and Y. The factor on each axis is the mouse's
 * current offset from the pivot divided by its offset when the mode was built. The constructor
 * stores the pivot and the reciprocals of that first offset. Every mouse move or Shift press or
 * release then calls update, which works from the scales saved in inverse, so repeated updates
 * never compound. Typed numbers are turned off here.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * Scales the affected objects per axis by the mouse offset relative to the
 * pivot point.
 */
public class MultiScale extends TransformationMode
{
	/** The scaling mode */
	private Scale.ScaleMode	mode	= Scale.ScaleMode.SCALE_ONLY;
	
	/** The pivot point */
	V2D						pivotPos;
	
	/** The reciprocal of the first mouse offset from the pivot */
	V2D						firstMouseDiff;
	
	/**
	 * Constructs a new multi scale mode.
	 * 
	 * @param e
	 *            the editor
	 */
	public MultiScale(Editor2D e)
	{
		super(e, "MultiScale...");
		pivotPos = e.getPivotPos();
		V2D m = e.eventHandler().getMousePosition(true);
		// If the mouse starts exactly on the pivot there is no offset to divide by, so both
		// factors are fixed at 1 and the objects follow the raw offset.
		if (m.equals(pivotPos)) firstMouseDiff = new V2D(1, 1);
		else
		{
			V2D f = m.sub(pivotPos);
			// Each axis is guarded on its own, so a zero component gives 1 instead of a division
			// by zero. For example, a start offset of (4, 0) stores (0.25, 1), and moving to an
			// offset of (8, 2) then gives a factor of (2, 2).
			firstMouseDiff = new V2D(f.p[0] == 0 ? 1 : 1.0 / f.p[0], f.p[1] == 0 ? 1 : 1.0 / f.p[1]);
		}
	}
	
	/** Snaps the given scale to the scale grid if scale snapping is enabled */
	private float snap(float scale)
	{
		if (editor.settings.snapScaleEnabled.get()) return (float) editor.eventHandler().correctToGrid(scale, editor
				.settings.snapScaleSize.get(), false);
		else return scale;
	}
	
	/** Invokes the update to happen */
	private void update(boolean isSlow)
	{
		V2D mousePosition = editor.eventHandler().getMousePosition(true);
		float[] mult = mousePosition.sub(pivotPos).multiply(firstMouseDiff.p[0],
				firstMouseDiff.p[1]).toFloat();
		for (int i = 0; i < affectedIndices.length; i++)
		{
			// The inverse data holds each object's state from before the transformation, at the
			// same position i as affectedIndices, so every update scales from the original values.
			Transformation.TransformationData oldData = inverse.getData(i);
			int index = affectedIndices[i];
			Placeable2D p = editor.worldObjectsImmutable.get(index).a;
			
			Float[] startScale = { oldData.xScale, oldData.yScale };
			// An object with no recorded scale is treated as scale 1 on that axis.
			if (startScale[0] == null) startScale[0] = 1F;
			if (startScale[1] == null) startScale[1] = 1F;
			// Objects that are not Scaleable2D are left untouched. Under MOVE_ONLY a scaleable
			// object is put back to its starting scale.
			if ((mode != Scale.ScaleMode.MOVE_ONLY) && (p instanceof Scaleable2D)) ((Scaleable2D) p).setScale(
					snap(startScale[0] * mult[0]), snap(startScale[1] * mult[1]), true);
			else if (p instanceof Scaleable2D)
				((Scaleable2D) p).setScale(startScale[0], startScale[1], true);
		}
		editor.editorUI().replaceMessage(
				"MultiScale by " + Arrays.toString(mult) + " (" + mode.name() + ")");
	}
	
	@Override
	protected boolean numberInputAllowed()
	{
		return false;
	}
	
	@Override
	protected void numberInputChanged(KeyEvent e)
	{}
	
	@Override
	protected void nonNumberKey(KeyEvent e)
	{
		// Shift only triggers a recompute here. Enter or a left-button release keeps the result,
		// and Escape or a right-button release cancels it.
		if ((e.getKeyCode() == KeyEvent.VK_SHIFT)
				&& ((e.getID() == KeyEvent.KEY_PRESSED) || (e.getID() == KeyEvent.KEY_RELEASED))
				&& (numberValue == null)) update(e.isShiftDown());
		else if (e.getID() == KeyEvent.KEY_PRESSED)
		{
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
	
	@Override
	protected String getMessage()
	{
		return "fu";
	}
	
	@Override
	public void render(EGL<?> egl)
	{}
	
	@Override
	public void mouse(MouseEvent e)
	{
		if (((e.getID() == MouseEvent.MOUSE_MOVED) || (e.getID() == MouseEvent.MOUSE_DRAGGED))
				&& (numberValue == null)) update(e.isShiftDown());
		else if (e.getID() == MouseEvent.MOUSE_RELEASED)
		{
			if (e.getButton() == MouseEvent.BUTTON1)
				terminate(false);
			else if (e.getButton() == MouseEvent.BUTTON3) terminate(true);
		}
	}
}
