package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import owg.util.editor2d.Editor2D;
import owg.util.opengl.EGL;

/**
 * Structural class for controlling the operation of an {@link Editor2D}. Used to supply strategies for
 * handling key and mouse events, as well as provide rendering instructions to demonstrate the
 * virtual state of the UI.
 * 
 * @see Editor2D
 */
public abstract class Mode {
	/** The {@link Editor2D} instance which is being operated by this {@link Mode} */
	public final Editor2D editor;
	
	/**
	 * super(e) runs before any subclass constructor body, so subclasses can use editor right away.
	 * The field is final and stays bound to one editor.
	 */
	public Mode(Editor2D e) {
		this.editor = e;
	}
	
	/**
	 * Renders the state of this {@link Mode} using {@link EGL}.
	 * 
	 * @param egl The current {@link EGL} instance 
	 */
	public abstract void render(EGL<?> egl);
	
	/**
	 * Passes a {@link MouseEvent} to the {@link Mode}.
	 * 
	 * @param e The Mouse event
	 * @see MouseEvent
	 */
	public abstract void mouse(MouseEvent e);
	
	/**
	 * Passes a {@link KeyEvent} to the {@link Mode}.
	 * 
	 * @param e The Key event
	 * @see KeyEvent
	 */
	public abstract void key(KeyEvent e);
	
	/**
	 * Terminate the operation of this {@link Mode}.
	 * @param cancel boolean value determining whether this terminates in a cancel state, 
	 * aborting effects of this {@link Mode}'s operation.
	 */
	public abstract void terminate(boolean cancel);
	
	/**
	 * Passes a {@link MouseWheelEvent}.
	 * By default, this returns false.
	 *
	 */
	public boolean wheel(MouseWheelEvent e) {
		// Modes that do not use the wheel can keep this default; Linking does not override it.
		return false;
	}
	
	/**
	 * Returns a boolean value stating whether the {@link Editor2D}'s highlighted object
	 * should be updated. If it should be updated, return true. 
	 */
	public abstract boolean shouldUpdateHighlight();
}
