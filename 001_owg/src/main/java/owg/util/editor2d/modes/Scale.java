/*
 * Scales the affected objects relative to the pivot by one factor. That factor applies along the
 * view axes, world X or Y, or the pivot's local X or Y. ScaleMode decides whether scales,
 * locations or both change. The factor is the mouse's movement along each base divided by its
 * starting offset from the pivot along that base, plus 1, unless a number is typed. Every update
 * works from the saved inverse data. S cycles the mode, X and Y cycle the axes, Shift slows the
 * drag, Enter or a left release keeps the result, and Escape or a right release cancels it.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import owg.util.Calc;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.Editor2D.Axes;
import owg.util.editor2d.Editor2D.Pivot;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.operations.Transformation;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * A commencing scale operation
 */
public class Scale extends TransformationMode
{
	/**
	 * The scaling mode
	 */
	public enum ScaleMode
	{
		/** Scales objects and moves them relative to the pivot point. */
		SCALE_AND_MOVE,
		/**
		 * Keeps the original scale of objects and only moves them relative to
		 * the pivot point.
		 */
		MOVE_ONLY,
		/**
		 * Scales but does not at all move or rotate objects
		 */
		SCALE_ONLY
	}
	
	/** The slow scale multiplier */
	public static float	SLOW_MULTIPLIER	= .1F;
	
	/**
	 * The axis
	 */
	private Axes		axis;
	
	/**
	 * The scale mode
	 */
	private ScaleMode	mode;
	
	/** The scale */
	float				baseScale;
	
	/** The pivot point */
	V2D					pivotPos;
	
	/** The first mouse position */
	V2D					firstMouse;
	
	/**
	 * Constructs a new scale operation
	 * 
	 * @param e
	 *            the editor
	 * @param mode
	 *            the transformation mode
	 * @param axis
	 *            the axes
	 */
	public Scale(Editor2D e, ScaleMode mode, Axes axis)
	{
		super(e, "Scale...");
		this.mode = mode;
		this.axis = axis;
		baseScale = 1;
		pivotPos = e.getPivotPos();
		firstMouse = e.eventHandler().getMousePosition(true);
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
	
	/** Invokes the update to happen */
	private void update(boolean slow)
	{
		V2D[] bases;
		// VIEW uses both world axes and X or Y use one each. LOCAL_X uses xOf(pivot), and every
		// remaining axis value takes the yOf(pivot) branch.
		if (axis == Axes.VIEW)
		{
			bases = new V2D[] { V2D.X, V2D.Y };
		}
		else if (axis == Axes.X)
		{
			bases = new V2D[] { V2D.X };
		}
		else if (axis == Axes.Y)
		{
			bases = new V2D[] { V2D.Y };
		}
		else if (axis == Axes.LOCAL_X)
		{
			bases = new V2D[] { xOf(pivot) };
		}
		else
		{
			bases = new V2D[] { yOf(pivot) };
		}
		V2D firstOffset = firstMouse.clone().sub(pivotPos);
		V2D deviation = editor.eventHandler().getMousePosition(true).clone()
				.sub(firstMouse);
		// A base along which the starting offset has no component is skipped. If every base is
		// skipped, baseScale stays 0 and becomes 1 once 1 is added, meaning no scaling. For
		// example, with a start offset of 10 along the base and a drag of 5 further outward, the
		// ratio is 0.5, so the factor comes out as 1.5 after adding 1.
		if (numberValue == null)
		{
			baseScale = 0;
			for (int i = bases.length - 1; i >= 0; i--)
			{
				double o = firstOffset.dot(bases[i]);
				if (o != 0)
					baseScale = Calc.signedMax(
							(slow ? SLOW_MULTIPLIER : 1)
									* (float) (deviation.dot(bases[i]) / o),
							Math.abs(baseScale));
			}
			baseScale += 1;
		}
		else
			baseScale = (float) numberValue.doubleValue();
		
		for (int i = 0; i < affectedIndices.length; i++)
		{
			Transformation.TransformationData oldData = inverse.getData(i);
			int index = affectedIndices[i];
			Placeable2D p = editor.worldObjectsImmutable.get(index).a;
			
			Float[] startScale = { oldData.xScale, oldData.yScale };
			if (startScale[0] == null) startScale[0] = 1F;
			if (startScale[1] == null) startScale[1] = 1F;
			// Under MOVE_ONLY, a scaleable object gets its starting scale back, so only its
			// location changes.
			if ((mode != ScaleMode.MOVE_ONLY) && (p instanceof Scaleable2D))
			{
				// In SCALE_ONLY with a local axis, only the matching scale component is
				// multiplied; the other is just snapped.
				if ((mode == ScaleMode.SCALE_ONLY)
						&& (pivotMode != Pivot.FIRST_SELECTED)
						&& (pivotMode != Pivot.FIRST_SELECTED)
						&& ((axis == Axes.LOCAL_X) || (axis == Axes.LOCAL_Y)))
				{
					if (axis == Axes.LOCAL_X)
						((Scaleable2D) p).setScale(
								snap(startScale[0] * baseScale),
								snap(startScale[1]), true);
					else if ((mode == ScaleMode.SCALE_ONLY)
							&& (pivotMode != Pivot.FIRST_SELECTED)
							&& (pivotMode != Pivot.FIRST_SELECTED)
							&& (axis == Axes.LOCAL_Y))
						((Scaleable2D) p).setScale(snap(startScale[0]),
								snap(startScale[1] * baseScale), true);
				}
				else
				{
					// m measures how far each of the object's own axes points along the chosen
					// bases. The new scale blends from unchanged (m = 0) to fully multiplied by
					// baseScale (m = 1). For example, with axis X and an object whose local X lies
					// along world X, scale X gets the whole factor and scale Y stays as it was.
					V2D[] localAxes = new V2D[] { xOf(p), yOf(p) };
					float[] newScale = new float[2];
					if (bases.length == 2)
					{
						for (int k = 0; k < 2; k++)
						{
							double m = Calc.dist(localAxes[k].dot(bases[0]),
									localAxes[k].dot(bases[1]));
							newScale[k] = (float) (startScale[k] * (1 - m + m
									* baseScale));
						}
					}
					else
					{
						for (int k = 0; k < 2; k++)
						{
							double m = Math.abs(localAxes[k].dot(bases[0]));
							newScale[k] = (float) (startScale[k] * (1 - m + m
									* baseScale));
						}
					}
					((Scaleable2D) p).setScale(snap(newScale[0]),
							snap(newScale[1]), true);
				}
			}
			else if (p instanceof Scaleable2D)
				((Scaleable2D) p).setScale(startScale[0], startScale[1], true);
			// Locations are moved unless the mode is SCALE_ONLY. The offset's component along each
			// base is multiplied by baseScale and the pivot is added back.
			if (mode != ScaleMode.SCALE_ONLY)
			{
				V2D origOffset = new V2D(oldData.x, oldData.y).sub(pivotPos);
				V2D loc = new V2D();
				for (int k = 0; k < bases.length; k++)
				{
					loc.add(bases[k], origOffset.dot(bases[k]) * baseScale);
				}
				loc.add(pivotPos);
				// With a single base, the part of the offset across that base is added back
				// unscaled, so the object stretches only in the chosen direction.
				if (bases.length == 1)
				{
					V2D perp = bases[0].clone().perpendicular();
					loc.add(perp, perp.dot(origOffset));
				}
				editor.eventHandler().correctToGrid(loc, false);
				p.setLocation(loc.x(), loc.y(), true);
			}
		}
		editor.editorUI().replaceMessage(
				"Scale by " + numericalValueString(baseScale) + " along "
						+ axis + " (" + mode.name() + ")");
	}
	
	/** Snaps the given scale to the scale grid if scale snapping is enabled */
	private float snap(float scale)
	{
		// Scale snapping uses its own grid size, separate from the location grid used by
		// correctToGrid(loc, false).
		if (editor.settings.snapScaleEnabled.get()) return (float) editor
				.eventHandler().correctToGrid(scale,
						editor.settings.snapScaleSize.get(), false);
		else return scale;
	}
	
	@Override
	protected void nonNumberKey(KeyEvent e)
	{
		// Shift alone only recomputes with or without the slow factor, and only when no number has
		// been typed.
		if ((e.getKeyCode() == KeyEvent.VK_SHIFT)
				&& ((e.getID() == KeyEvent.KEY_PRESSED)
						|| (e.getID() == KeyEvent.KEY_RELEASED))
				&& (numberValue == null))
		{
			update(e.isShiftDown());
		}
		else if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			if (e.getKeyCode() == KeyEvent.VK_S)
			{
				ScaleMode[] modes = ScaleMode.values();
				// Calc.cyclic wraps the ordinal index, so S steps forward and Shift+S steps
				// backward through the three modes.
				mode = modes[Calc.cyclic(mode.ordinal()
						+ (e.isShiftDown() ? -1 : 1), modes.length)];
			}
			else if (e.getKeyCode() == KeyEvent.VK_X)
			{
				// Pressing X repeatedly goes X, LOCAL_X, VIEW, then back to X. From any other axis
				// it jumps straight to X; Y works the same way.
				if (axis == Axes.X) axis = Axes.LOCAL_X;
				else if (axis == Axes.LOCAL_X) axis = Axes.VIEW;
				else
					axis = Axes.X;
			}
			else if (e.getKeyCode() == KeyEvent.VK_Y)
			{
				if (axis == Axes.Y) axis = Axes.LOCAL_Y;
				else if (axis == Axes.LOCAL_Y) axis = Axes.VIEW;
				else
					axis = Axes.Y;
			}
			else if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				terminate(false);
				return;
			}
			else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				terminate(true);
				return;
			}
			else return;
			// This is reached only after S, X or Y, because Enter, Escape and every other key
			// return earlier. Listeners hear about the new mode or axis and the objects are
			// recomputed.
			editor.modeListeners.fireEvents(e.getModifiers());
			update(e.isShiftDown());
		}
	}
	
	/**
	 * Gets the scaling mode
	 * 
	 * @return the scaling mode
	 */
	public ScaleMode scaleMode()
	{
		return mode;
	}
	
	@Override
	protected String getMessage()
	{
		return "Scaled by " + numericalValueString(baseScale) + " along "
				+ axis + " (" + mode + ")";
	}
	
	@Override
	public void render(EGL<?> egl)
	{}
	
	@Override
	public void mouse(MouseEvent e)
	{
		// Mouse movement is ignored while a typed number sets the factor.
		if (((e.getID() == MouseEvent.MOUSE_MOVED)
				|| (e.getID() == MouseEvent.MOUSE_DRAGGED))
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
