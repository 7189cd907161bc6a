package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.operations.ConstructorInvoker;
import owg.util.editor2d.operations.Destroyer;
import owg.util.editor2d.operations.Reviver;
import owg.util.editor2d.operations.Unconstructor;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * Invokes the create- and/or destroy commands when the mouse moves along the
 * canvas while LMB is down.
 */
public class Paint extends Mode
{
	/**
	 * Whether or not to separate consecutive operations (i.e. separate them
	 * into single entries in the undo stack
	 */
	public static boolean				SEPARATE_UNDO		= false;
	
	/** The paint type: create objects at points while dragging */
	private static final byte			PAINT_CREATE		= 0b01;
	
	/** The paint type: Destroy objects when you drag over them */
	private static final byte			PAINT_DESTROY		= 0b10;
	
	/** Used internally by {@link #mouse(MouseEvent)} */
	private boolean						append				= false;
	
	/** Used internally by {@link #mouse(MouseEvent)} */
	private V2D							lastMouse			= new V2D();
	
	/** The paint types, a combination of PAINT_CREATE and PAINT_DESTROY */
	public final byte					paint;
	
	/** The params for the object's construction */
	private ConstructorParams			cons				= null;
	
	/**
	 * Constructs a new paint mode
	 * 
	 * @param e
	 *            the editor
	 */
	public Paint(Editor2D e)
	{
		super(e);
		// paint is a bit set, so creating and destroying can both be active at once.
		byte pt = 0;
		
		if (e.settings.createPaint.get())
		{
			pt |= PAINT_CREATE;
			// Constructor params are read once, so a later change of selection does not affect
			// this stroke.
			cons = e.getSelectedConstructorParams();
		}
		if (e.settings.destroyPaint.get()) pt |= PAINT_DESTROY;
		paint = pt;
	}
	
	@Override
	public void mouse(MouseEvent e)
	{
		V2D mpos = editor.eventHandler().getSnappedMouse(true);
		
		// This acts on a left press, or on any mouse event while Shift or snapping is on and the
		// snapped position has moved since the last event.
		if (((e.getID() == MouseEvent.MOUSE_PRESSED)
				&& (e.getButton() == MouseEvent.BUTTON1))
				|| ((e.isShiftDown() || editor.settings.snapEnabled.get()) && !mpos
						.equals(lastMouse)))
		{
			if (((paint & PAINT_DESTROY) != 0)
					&& (editor.getHighlightedObject() != null))
			{
				// Only the object currently under the highlight is destroyed, looked up by its
				// index.
				Destroyer destroyer = new Destroyer(
						new Integer[] { editor.indexOf(editor
								.getHighlightedObject()) });
				Reviver reviver = new Reviver(destroyer);
				editor.execute(destroyer, reviver, true,
						"Destroy " + editor.getHighlightedObject(), true,
						append);
				// After the first operation, later ones are appended to the same undo entry unless
				// SEPARATE_UNDO is set. A whole stroke then undoes in one step.
				append = !SEPARATE_UNDO;
			}
			
			// When both flags are set, the destroy above runs first and the create follows at the
			// same point.
			if (((paint & PAINT_CREATE) != 0) && (cons != null))
			{
				ConstructorInvoker op = new ConstructorInvoker(cons, mpos,
						true, true);
				Unconstructor inv = new Unconstructor(op);
				editor.execute(op, inv, true,
						"Create " + cons.declaringType.getSimpleName()
								+ " at " + mpos, true, append);
				append = !SEPARATE_UNDO;
			}
			
		}
		else if ((e.getID() == MouseEvent.MOUSE_RELEASED)
				&& (e.getButton() == MouseEvent.BUTTON1)) terminate(false);
		
		// This is updated on every event, so a repeated event at the same snapped point never
		// paints twice.
		lastMouse.set(mpos);
	}
	
	@Override
	public void render(EGL<?> egl)
	{}
	
	@Override
	public void key(KeyEvent e)
	{}
	
	@Override
	public void terminate(boolean cancel)
	{
		// cancel is ignored, and operations already executed during the stroke stay applied.
		editor.modeFinished();
	}
	
	@Override
	public boolean shouldUpdateHighlight()
	{
		return true;
	}
}
