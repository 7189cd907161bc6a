/*
 * Lets the editor select world objects by dragging a box, dragging an ellipse, or painting with a
 * circular brush. A left press records the start point and stores the editor state. In paint mode
 * each drag adds every object within the brush radius; box and ellipse modes test all objects
 * once, when the button is released. terminate either restores the stored state on cancel, or
 * records a no-op operation labelled with the number of newly selected objects, and then returns
 * control to the editor.
 */
package owg.util.editor2d.modes;

import static owg.util.editor2d.modes.BoxSelect.BoxSelectMode.*;

import com.jogamp.opengl.GL;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.operations.Operation;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;

public class BoxSelect extends Mode {
	public static enum BoxSelectMode {
		BOX,CIRCLE,PAINT;
	}

	private static interface Condition2D {
		boolean test(double v1, double v2);
	}

	/**
	 * Set by the first left press; until then, render shows a cursor hint instead of the selection
	 * shape, and key allows the B key to switch modes.
	 */
	boolean started = false;
	V2D mouseStart = null;
	BoxSelectMode mode;
	Condition2D condition;
	boolean append = false;

	/**
	 * Selection size when the mode began, or 0 once the selection is cleared; it is subtracted
	 * from the final size to report how many objects were added.
	 */
	int startNumber;

	public BoxSelect(Editor2D e, BoxSelectMode mode) {
		super(e);
		editor.editorUI().message(mode + "SELECT...");
		startNumber = e.selectedIndices.size();
		this.mode = mode;
	}

	@Override
	public boolean wheel(MouseWheelEvent e) {
		int paintRadius = editor.settings.paintRadius.get();
		// Each wheel notch scales the radius and also shifts it by 8. For example, radius 100 with
		// rotation 1 gives (int)(75) - 8 = 67, and with rotation -1 gives 125 + 8 = 133.
		paintRadius = (int) (paintRadius * (1f - e.getWheelRotation() / 4f)) - e.getWheelRotation() * 8;
		paintRadius = Calc.limit(paintRadius, 8, 256);
		editor.settings.paintRadius.set(paintRadius);
		if(mode == PAINT) updateMessage();
		return true;
	}

	private void updateMessage() {
		String mouse = format(editor.eventHandler().getMousePosition(true));
		if(mode == PAINT) editor.editorUI().replaceMessage(mode + "SELECT (" + mouse + ", r = " + editor.settings.paintRadius.get() + ")");
		else editor.editorUI().replaceMessage(mode + "SELECT (" + (started ? format(mouseStart) + " -> " : "") + mouse + ")");
	}

	private String format(V2D v) {
		return (int)Math.round(v.x()) + ", " + (int)Math.round(v.y());
	}

	@Override
	public void mouse(MouseEvent e) {
		V2D mouse = editor.eventHandler().getMousePosition(true);
		if(e.getID() == MouseEvent.MOUSE_PRESSED) {
			// Only a first left press starts the selection; a press of any other button, or any
			// press after starting, cancels.
			if(e.getButton() == MouseEvent.BUTTON1 && !started) {
				mouseStart = mouse;
				started = true;
				// The stored state is what terminate(true) restores through applyState.
				editor.storeState();
				// Paint replaces the selection unless Shift is held at press; box and ellipse
				// modes decide this at release instead.
				if(mode == PAINT && !e.isShiftDown()) {
					editor.selectedIndices.clear();
					startNumber = 0;
				}
			} else terminate(true);
		} else if(e.getID() == MouseEvent.MOUSE_RELEASED && (e.getButton() == MouseEvent.BUTTON1 && started)) {
			append = e.isShiftDown();
			terminate(false);
		} else if(e.getID() == MouseEvent.MOUSE_DRAGGED) {
			if(started && mode == PAINT) {//optimize stuff for here too
				V2D v = new V2D();
				// Squared distances avoid a square root; the comparison is strict, so an object
				// exactly on the brush edge is not picked.
				int sqDist = (int) Math.pow(editor.settings.paintRadius.get(), 2);
				for(int i = 0; i < editor.worldObjectsImmutable.size(); i++) {
					Pair<Placeable2D, ConstructorParams> p = editor.worldObjectsImmutable.get(i);
					v.set(p.a.getX(), p.a.getY());
					if(mouse.sqDistance(v) < sqDist) editor.selectedIndices.add(i);
				}
			}
			updateMessage();
		} else if(e.getID() == MouseEvent.MOUSE_MOVED) updateMessage();
	}

	@Override
	public void render(EGL<?> egl) {
		float[] color = new ColorF((byte) 228, (byte) 96, (byte) 17, (byte) 255).getFloat();
		V2D mouse = editor.eventHandler().getMousePosition(false);
		if(mode == PAINT) {
			// The brush is drawn more transparent while painting.
			egl.setColor(new ColorF(color, started ? 0.25f : 0.5f));
			int r = editor.settings.paintRadius.get();
			ImmediateModeWrapper<?> im = egl.immediateMode();
			// triangle fan around the mouse position
			im.glBegin(false, GL.GL_TRIANGLE_FAN, 2, false, 0, 0);
			im.glVertex2d(mouse.x(), mouse.y());
			// 33 rim vertices, where the last repeats angle 0 so the fan closes.
			for(int i = 0; i <= 32; i++) {
				double a = 2 * Math.PI * i / 32;
				double h = r * Math.cos(a);
				double v = -r * Math.sin(a);
				im.glVertex2d(mouse.x() + h, mouse.y() + v);
			}
			im.glEnd();
		} else {
			if(started) {
				if(mode == CIRCLE) {
					double px = -1, py = -1;
					for(int i = 0; i <= 32; i++) {
						// Ellipse centred on the start point with half-axes |dx| and |dy|,
						// matching the hit test in terminate; each step emits one segment from the
						// previous point, so step 0 only seeds px and py.
						double h = Math.abs(mouse.x() - mouseStart.x()) * Math.cos(i * Math.PI / 16);
						double v = -Math.abs(mouse.y() - mouseStart.y()) * Math.sin(i * Math.PI / 16);
						double x = mouseStart.x() + h;
						double y = mouseStart.y() + v;
						if(i != 0) {							
							editor.lineBuffer.put(px, py, color);
							editor.lineBuffer.put(x, y, color);
						}
						px = x;
						py = y;
					}
				} else if(mode == BOX) {
					// Four edges, each given as a pair of endpoints.
					editor.lineBuffer.put(mouseStart.x(), mouseStart.y(), color);
					editor.lineBuffer.put(mouse.x(), mouseStart.y(), color);
					editor.lineBuffer.put(mouse.x(), mouseStart.y(), color);
					editor.lineBuffer.put(mouse.x(), mouse.y(), color);
					editor.lineBuffer.put(mouse.x(), mouse.y(), color);
					editor.lineBuffer.put(mouseStart.x(), mouse.y(), color);
					editor.lineBuffer.put(mouseStart.x(), mouse.y(), color);
					editor.lineBuffer.put(mouseStart.x(), mouseStart.y(), color);
				}
			} else {
				if(mode == CIRCLE) {
					// Idle cursor hint that turns with sixtystage, 60 steps per turn. Each pass
					// draws four short chords 90 degrees apart at scale m = 0.5, 1, 2, 4, that is
					// radii 24, 48, 96 and 192.
					double a = editor.sixtystage * Math.PI / 30;
					double r = 48;
					double h0 = r * Math.cos(a);
					double v0 = -r * Math.sin(a);
					double h1 = r * Math.cos(a + 2 * Math.PI / 24);
					double v1 = -r * Math.sin(a + 2 * Math.PI / 24);
					for(int i = 0; i < 4; i++) {
						double m = Math.pow(2, i - 1);
						editor.lineBuffer.put(mouse.x() + h0 * m, mouse.y() + v0 * m, color);	
						editor.lineBuffer.put(mouse.x() + h1 * m, mouse.y() + v1 * m, color);
						editor.lineBuffer.put(mouse.x() - h0 * m, mouse.y() - v0 * m, color);
						editor.lineBuffer.put(mouse.x() - h1 * m, mouse.y() - v1 * m, color);
						editor.lineBuffer.put(mouse.x() - v0 * m, mouse.y() + h0 * m, color);
						editor.lineBuffer.put(mouse.x() - v1 * m, mouse.y() + h1 * m, color);
						editor.lineBuffer.put(mouse.x() + v0 * m, mouse.y() - h0 * m, color);
						editor.lineBuffer.put(mouse.x() + v1 * m, mouse.y() - h1 * m, color);
					}
				} else if(mode == BOX) {
					// Crosshair lines that span the whole camera view through the mouse.
					V3D p = new V3D();
					p.p[0] = editor.camera.pos.x();
					p.p[1] = mouse.y();
					editor.lineBuffer.put(p, color);
					p.p[0] = editor.camera.pos.x() + editor.camera.size.x();
					p.p[1] = mouse.y();
					editor.lineBuffer.put(p, color);
					p.p[0] = mouse.x();
					p.p[1] = editor.camera.pos.y();
					editor.lineBuffer.put(p, color);
					p.p[0] = mouse.x();
					p.p[1] = editor.camera.pos.y() + editor.camera.size.y();
					editor.lineBuffer.put(p, color);
				}
			}
		}
	}

	@Override
	public void terminate(boolean cancel) {
		if(cancel) editor.editorUI().replaceMessage(mode + "SELECT Cancelled.");
		// If the selection never started, only modeFinished runs.
		if(started) {
			if(cancel) editor.applyState();
			else {

				if(mode != PAINT) {
					V2D mouse = editor.eventHandler().getMousePosition(true);
					V2D offset = mouse.clone().sub(mouseStart);
					V2D v = new V2D();
					if(!append) {
						editor.selectedIndices.clear();
						startNumber = 0;
					}
					Condition2D c;
					// Divides the offset from the start by the drag offset per axis; a point is
					// inside when the squared length is below 1.
					if(mode == CIRCLE) c = (x, y) -> {
						if(v.set(x, y).sub(mouseStart).multiply(1 / offset.x(), 1 / offset.y()).sqLen() < 1) return true;
						else return false;
					};
					else c = (x, y) -> {
						// The centre is start plus offset/2 and the half-extents are |offset|/2,
						// with inclusive bounds, so any drag direction works. For example, a start
						// of (10,10) and a mouse at (0,30) give centre (5,20) and half-extents
						// (5,10), so (2,25) is inside.
						if(Math.abs(mouseStart.x() + offset.x() / 2 - x) <= Math.abs(offset.x()) / 2 && Math.abs(mouseStart.y() + offset.y() / 2 - y) <= Math.abs(offset.y()) / 2) return true;
						else return false;
					};
					for(int i = 0; i < editor.worldObjectsImmutable.size(); i++) {
						Pair<Placeable2D, ConstructorParams> p = editor.worldObjectsImmutable.get(i);
						if(c.test(p.a.getX(), p.a.getY())) editor.selectedIndices.add(i);
					}
				}
				// A no-op operation puts the selection change into the editor history under a
				// label with the added count.
				editor.execute(Operation.NO_OPERATION, Operation.NO_OPERATION, true, mode + "SELECT " + (editor.selectedIndices.size() - startNumber) + " objects", false, false);
			}
		}
		editor.modeFinished();
	}

	@Override
	public void key(KeyEvent e) {
		if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_B && !started) {
			//cycle between modes
			BoxSelectMode[] vals = BoxSelectMode.values();
			// Shift steps backwards; the index is wrapped by Calc.cyclic over the mode values.
			mode = vals[Calc.cyclic(mode.ordinal() + (e.isShiftDown() ? -1 : 1), vals.length)];
			editor.modeListeners.fireEvents(e.getModifiers());
			updateMessage();
		} else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) terminate(true);
	}

	public BoxSelectMode getMode() {
		return mode;
	}
	
	@Override
	public boolean shouldUpdateHighlight() {
		return true;
	}
}
