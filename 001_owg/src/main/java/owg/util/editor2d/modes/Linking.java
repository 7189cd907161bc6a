/*
 * Runs the editor's linking step, which connects a Link field on the pivot object to one on
 * another object, or disconnects them if they are already connected. The mode steps through
 * `state`: first a source field, then a destination object, then a destination field. Negative
 * states show an error screen. An object's fields are drawn as equal pie sectors around its
 * on-screen position, and a sector is picked by the mouse's angle or by a mnemonic key. A press
 * only records the pick, and the matching release calls next() to advance. terminate() either
 * cancels, or builds a LinkOperation and its UnlinkOperation inverse and hands them to the editor.
 */
package owg.util.editor2d.modes;

import com.jogamp.opengl.GL;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import owg.util.Calc;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Intangible;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkUtil;
import owg.util.editor2d.operations.LinkOperation;
import owg.util.editor2d.operations.UnlinkOperation;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TTFFontRenderer;

/**
 * User Interface for creating new Link operations
 * 
 * @see Link
 * @see LinkOperation
 * @see Editor2D
 * 
 */
public class Linking extends Mode {

	/**
	 * Set by a left-button press only while no mnemonic key is held. The matching release calls
	 * next(). While it is true, key input other than Escape is ignored.
	 */
	boolean isLMBPressing = false;
	/**
	 * Key code of the mnemonic key whose press matched a choice, or -1 when none is held. While it
	 * is set, mouse input is ignored, and releasing this same key advances the selection.
	 */
	int pressedKey = -1;

	/**
	 * Pivot object captured at construction. It may be null, which leaves the mode in
	 * INVALID_SRC_OBJECT.
	 */
	Placeable2D srcObject;

	/**
	 * One Link field of an object shown as a pie sector. radianThreshold is the sector's upper
	 * angular bound, angle is its midpoint, and a non-null error marks the field as not choosable.
	 */
	private class Choice {
		final Placeable2D obj;
		final Link<?, ?> field;
		final String name;
		final byte func;
		final double radianThreshold, angle;
		final char mnemonic;
		final String error;

		public Choice(Placeable2D obj, Link<?, ?> field, String name, char mnemonic, byte func,
				double radianThreshold, double angle, String error) {
			this.obj = obj;
			this.name = name;
			this.mnemonic = mnemonic;
			this.field = field;
			this.func = func;
			this.radianThreshold = radianThreshold;
			this.angle = angle;
			this.error = error;
		}
	}

	Choice[] srcOptions;
	Choice srcChoice;
	Placeable2D dstObject;
	Choice[] dstOptions;
	Choice dstChoice;
	/**
	 * Negative values are error screens and non-negative values are selection steps. next() moves
	 * from SELECT_SRC_FIELD to SELECT_DST_OBJECT with state++, so those two constants must stay
	 * consecutive.
	 */
	byte state;
	private static final byte INVALID_SRC_OBJECT = -1;
	private static final byte INVALID_DST_OBJECT = -2;
	private static final byte SELECT_SRC_FIELD = 0;
	private static final byte SELECT_DST_OBJECT = 1;
	private static final byte SELECT_DST_FIELD = 2;

	/**
	 * Returns the only option with a null error, or null if there are none or several. Callers use
	 * it to skip a step. For example, errors [null, "x", null] give null, and ["x", null] give the
	 * second option.
	 */
	private Choice singleChoice(Choice[] options) {
		if (options == null)
			return null;
		Choice c = null;
		for (int i = 0; i < options.length; i++) {
			if (options[i].error == null) {
				if (c != null)
					return null;
				c = options[i];
			}
		}
		return c;
	}

	/**
	 * Returns true only when a choice was found, which key() uses to decide whether to record the
	 * key. When no choice matches, the previous srcChoice or dstChoice is kept.
	 */
	private boolean updateChoice(Character mnemonic) {
		if (state == SELECT_DST_OBJECT) {
			Placeable2D h = editor.getHighlightedObject();
			editor.editorUI().replaceMessage("Link " + srcObject.getName() + "'s " + srcChoice.name + " to"
					+ (h == null ? "" : (" " + h.getName())) + "...");
			return false;
		} else {
			Placeable2D obj;
			Choice[] options;
			if (state == SELECT_SRC_FIELD) {
				obj = srcObject;
				options = srcOptions;
			} else if (state == SELECT_DST_FIELD) {
				obj = dstObject;
				options = dstOptions;
			} else {
				obj = null;
				options = null;
			}
			if (options == null)
				return false;
			Choice ch = null;
			if (mnemonic == null) {
				// no mnemonic, use mouse position to search options.
				V2D clampedPos = clampedPos(obj, new byte[1]);
				V2D mouse = editor.eventHandler().getMousePosition(true);
				double radian = Calc.dir(clampedPos.x(), clampedPos.y(), mouse.x(), mouse.y());
				// Thresholds rise with the index, so the first threshold above the angle belongs
				// to the sector containing it. With four fields the thresholds are π/2, π, 3π/2
				// and 2π, so an angle of 2.0 picks the second field.
				for (Choice o : options) {
					if (radian < o.radianThreshold) {
						ch = o;
						break;
					}
				}
			} else {
				// use mnemonic to search options
				for (Choice o : options)
					if (o.mnemonic == mnemonic) {
						ch = o;
						break;
					}
			}
			// Choices with an error can still be selected here. next() refuses to leave the source
			// step with one, and terminate() reports a destination error in a dialog.
			if (state == SELECT_SRC_FIELD) {
				if (ch != null)
					srcChoice = ch;
				editor.editorUI().replaceMessage("Link " + srcObject.getName()
						+ (ch == null ? "..." : ("'s " + ch.name + " to...")));
			} else {
				editor.editorUI().replaceMessage("Link " + srcObject.getName() + "'s " + srcChoice.name + " to "
						+ dstObject.getName() + (ch == null ? "..." : ("'s " + ch.name)));
				if (ch != null)
					dstChoice = ch;
			}
			return ch != null;
		}
	}

	private static final String H_STR = "Duplex", F_STR = "Input", M_STR = "Output", C_NAME = "Connector",
			LINK_EXPLANATION = "Output Connectors can only be connected to Input Connectors on a different object, forming directional connections.\n"
					+ "Duplex Connectors can only be connected to Duplex Connectors on a different object, forming nondirectional connections.\n"
					+ "Also, a " + C_NAME + " can only accept a connection if the other object is a subtype of the "
					+ C_NAME + "'s type. \n"
					+ "For example, a Input " + C_NAME + " with type Animal can only be connected to a Output " + C_NAME
					+ " on an object which is an instance of Animal,\n"
					+ "like a Cat or a Dog. If the object holding the Output " + C_NAME
					+ " is a Boat(i.e. not an Animal), then the connection is illegal.\n"
					+ "This also applies in the other direction: The object which holds the Input " + C_NAME
					+ " must be an instance of the type of the Output " + C_NAME + ".";

	/**
	 * Compares for exact equality, so any other bit combination prints "N/A".
	 */
	private static String funcString(byte f) {
		if (f == LinkUtil.MASK_INPUT_AND_OUTPUT)
			return H_STR;
		else if (f == LinkUtil.MASK_INPUT)
			return F_STR;
		else if (f == LinkUtil.MASK_OUTPUT)
			return M_STR;
		else
			return "N/A";
	}

	/**
	 * Margin, in camera units, kept between a sector centre and the camera edges so the labels fit
	 * on screen.
	 */
	private static final int EDGE = 72;

	/**
	 * Splits the full circle evenly among obj's link fields. With four fields the increment is
	 * π/2, so field i gets angle (i+0.5)·π/2 and threshold (i+1)·π/2. counterpart is null for the
	 * pivot and is srcChoice for a destination, which then gets checked with fits(). With zero
	 * fields nothing is built, and callers test for an empty array.
	 */
	private Choice[] makeChoices(Choice counterpart, Placeable2D obj) {
		Link[] fields = LinkUtil.getLinkSets(obj);
		Choice[] choices = new Choice[fields.length];
		double increment = 2 * Math.PI / fields.length;
		double threshold = 0;
		int mIndex = 0;
		for (int i = 0; i < fields.length; i++) {
			byte func = LinkUtil.getFunc(fields[i]);
			String name = LinkUtil.nameOf(fields[i]);
			double angle = threshold + increment / 2.0;
			threshold += increment;
			String error;
			if (func == 0)
				error = "Must be " + M_STR + ", " + F_STR + " or " + H_STR + "...";
			else if (counterpart != null)
				error = fits(counterpart.obj.getClass(), counterpart.field.getOppositeOwnerType(), counterpart.func,
						obj.getClass(), fields[i].getOppositeOwnerType(), func);
			else
				error = (obj == srcObject
						&& LinkUtil.getAnnotation(fields[i], Intangible.class) != null)
								? "Is " + Intangible.class.getSimpleName() + "..."
								: null;

			// valid choices get alphanumeric mnemonics; invalid or surplus choices get none (0).
			char mnemonic;
			// mIndex advances only when a mnemonic is assigned, so invalid choices use up no
			// characters. From mIndex 62 onward, choices get 0, and display() then shows no
			// bracket.
			if (error != null)
				mnemonic = 0;
			else if (mIndex < 10)
				mnemonic = (char) ('1' + mIndex);
			else if (mIndex == 10)
				mnemonic = '0';
			else if (mIndex < 10 + 26)
				mnemonic = (char) ('a' + (mIndex - 10));
			else if (mIndex < 10 + (2 * 26))
				mnemonic = (char) ('A' + (mIndex - 10 - 26));
			else
				mnemonic = 0;
			if (mnemonic != 0)
				mIndex++;
			choices[i] = new Choice(obj, fields[i], name, mnemonic, func, threshold, angle, error);
		}
		return choices;
	}

	/**
	 * Returns null when connector A on an objA instance can join connector B on an objB instance,
	 * otherwise a short error text. Duplex must pair with duplex. An input side needs the other
	 * object to be assignable to its connector's opposite owner type, and an output side checks
	 * the same in reverse.
	 */
	public static String fits(Class<?> objA, Class<?> connectorA, byte funcA, Class<?> objB, Class<?> connectorB,
			byte funcB) {
		if ((funcA == LinkUtil.MASK_INPUT_AND_OUTPUT) != (funcB == LinkUtil.MASK_INPUT_AND_OUTPUT))
			return noFitString(funcA, funcB);
		if ((funcA & LinkUtil.MASK_INPUT) != 0) {
			if ((funcB & LinkUtil.MASK_OUTPUT) == 0)
				return noFitString(funcA, funcB);
			else if (!connectorA.isAssignableFrom(objB))
				return incompatibleString(objB, connectorA);
		}
		if ((funcA & LinkUtil.MASK_OUTPUT) != 0) {
			if ((funcB & LinkUtil.MASK_INPUT) == 0)
				return noFitString(funcA, funcB);
			else if (!connectorB.isAssignableFrom(objA))
				return incompatibleString(objA, connectorB);
		}
		return null;
	}

	private static String incompatibleString(Class<?> obj, Class<?> connector) {
		return "Illegal: " + obj.getSimpleName() + " </: " + connector.getSimpleName();
	}

	private static String noFitString(byte funcA, byte funcB) {
		return "Mismatch: " + funcString(funcA) + " <-/-> " + funcString(funcB);
	}

	@Override
	public void render(EGL<?> egl) {
		if (state == SELECT_DST_FIELD)
			display(egl, dstOptions, dstChoice, srcChoice);
		else if (state == SELECT_SRC_FIELD)
			display(egl, srcOptions, srcChoice, null);
		else if (state == SELECT_DST_OBJECT) {
			// While the destination object is being chosen, previews a link from the pivot to the
			// mouse, snapped to the grid when snapSelect is on.
			float[] c = Editor2D.bColors[1].getFloat();
			V2D mouse = editor.eventHandler().getMousePosition(false);
			if (editor.settings.snapSelect.get().booleanValue())
				editor.eventHandler().correctToGrid(mouse);
			editor.putLink(srcObject.getX(), srcObject.getY(), mouse.x(), mouse.y(), srcChoice.func, c, c);
		} else {
			// Error states dim the whole view and centre the object's name above the reason text.
			egl.setColor(new ColorF(0, 0, 0, 0.5f));
			egl.nwSquare.render(editor.camera.pos, editor.camera.size.x(), editor.camera.size.y(), 1);
			Placeable2D obj;
			String message;
			if (state == INVALID_SRC_OBJECT) {
				obj = srcObject;
				if (obj == null)
					message = "No object selected...";
				else
					message = "The pivot object has no non-hidden Connectors!";
			} else {
				obj = dstObject;
				message = "The other object has no non-hidden Connectors!";
			}
			float cx = (float) (editor.camera.pos.x() + editor.camera.size.x() / 2);
			float cy = (float) (editor.camera.pos.y() + editor.camera.size.y() / 2);
			TTFFontRenderer font = editor.getFont();
			font.begin(egl);
			font.draw(obj == null ? "NULL" : obj.getName(), cx, cy - font.getSize(), Compass.CENTER);
			font.draw(message, cx, cy + font.getSize(), Compass.CENTER);
			font.end();
			font.setColor(ColorF.WHITE);
		}
	}

	/**
	 * Each choice is drawn as a triangle from the clamped centre. It spans from the previous
	 * choice's threshold to its own, with a length equal to the camera's manhattan size so it
	 * reaches past the view. Its labels sit on the mid-angle line.
	 */
	private void display(EGL<?> egl, Choice[] display, Choice currentChoice, Choice oppositeChoice) {
		byte[] isClamped = new byte[1];
		ImmediateModeWrapper<?> im = egl.immediateMode();
		V2D origin = editor.camera.pos;
		V2D corner = editor.camera.pos.clone().add(editor.camera.size);
		V2D c = clampedPos(currentChoice.obj, isClamped);
		int cIndex;
		TTFFontRenderer font = editor.getFont();
		for (int i = 0; i < display.length; i++) {
			Choice o = display[i];
			if (o.error != null) {
				cIndex = 0;
				egl.setColor(new ColorF(.33f, .33f, .33f, .75f));
			} else if (currentChoice == o) {
				if (isLMBPressing || pressedKey != -1)
					cIndex = 3;
				else
					cIndex = 1;
				egl.setColor(new ColorF(0, 0, 0, 0.5f));
			} else {
				cIndex = 0;
				egl.setColor(new ColorF(0, 0, 0, 0.75f));
			}
			// The mid-angle decides whether the label's room is measured to the left or right
			// edge, and to the top or bottom edge. The y axis grows toward the bottom, which is
			// why the direction below uses -sin.
			double w;
			if ((o.angle > Math.PI / 2) && (o.angle < Math.PI * 1.5))
				w = c.x() - origin.x();
			else
				w = corner.x() - c.x();
			double h;
			if (o.angle < Math.PI)
				h = c.y() - origin.y();
			else
				h = corner.y() - c.y();
			V2D n = new V2D(Math.cos(o.angle), -Math.sin(o.angle));
			double fracX = n.dot(1, 0);
			double fracY = n.dot(0, 1);
			// hr and vr are the distances along n to a vertical and a horizontal view edge; a zero
			// component gives MAX_VALUE. Example: angle π/4 with w=300 and h=200 gives hr≈424 and
			// vr≈283, so r≈189.
			double hr;
			if (fracX == 0)
				hr = Double.MAX_VALUE;
			else
				hr = w / Math.abs(fracX);
			double vr;
			if (fracY == 0)
				vr = Double.MAX_VALUE;
			else
				vr = h / Math.abs(fracY);
			double r = Math.min(hr, vr) * 0.667;
			double diag = editor.camera.size.manLen();
			// For i=0 this wraps to the last choice, whose threshold is 2π, so the first sector
			// starts at angle 0.
			Choice po = display[Calc.cyclic(i - 1, display.length)];
			im.glBegin(false, GL.GL_TRIANGLES, 2, false, 0, 0);
			im.glVertex2d(c.x(), c.y());
			im.glVertex2d(c.x() + Math.cos(o.radianThreshold) * diag, c.y() - Math.sin(o.radianThreshold) * diag);
			im.glVertex2d(c.x() + Math.cos(po.radianThreshold) * diag, c.y() - Math.sin(po.radianThreshold) * diag);
			im.glEnd();
			float textX = (float) (c.x() + n.x() * r);
			float textY = (float) (c.y() + n.y() * r);
			if (o.error != null)
				font.setColor(ColorF.DKGRAY);
			else
				font.setColor(Editor2D.bColors[cIndex]);
			font.begin(egl);
			font.draw(o.name + (o.mnemonic == 0 ? "" : (" [" + o.mnemonic + "]")), textX,
					textY - font.getSize() * 0.5f, Compass.CENTER);
			// oppositeChoice is null only in the source step. In the destination step the label
			// says unlink when the source field already contains this field, which matches the
			// branch terminate() takes.
			if (oppositeChoice == null)
				font.draw("Click to select", textX, textY + font.getSize() * 1.5f, Compass.CENTER);
			else
				font.draw(o.field.containsObj(oppositeChoice.field) ? "Click to unlink" : "Click to link", textX,
						textY + font.getSize() * 1.5f, Compass.CENTER);
			font.draw(funcString(o.func) + " (" + o.field.getOppositeOwnerType().getSimpleName() + ")", textX,
					textY + font.getSize() * 0.5f, Compass.CENTER);
			font.end();
		}
		if (currentChoice.error != null) {
			font.setColor(ColorF.WHITE);
			font.render(egl, currentChoice.error, (int) (editor.camera.pos.x() + editor.camera.size.x() / 2),
					(int) (editor.camera.pos.y() + editor.camera.size.y()), Compass.SOUTH);
		}
		// When the centre was pushed inside the margin, a stippled inverted line joins it to the
		// object's actual position.
		if (isClamped[0] > 0) {
			egl.setStippleEnabled(true);
			egl.setColor(ColorF.WHITE);
			egl.setBlendMode(BlendMode.INVERT);
			im.glBegin(false, GL.GL_LINES, 2, false, 0, 0);
			im.glVertex2d(c.x(), c.y());
			im.glVertex2d(currentChoice.obj.getX(), currentChoice.obj.getY());
			im.glEnd();
			egl.setBlendMode(BlendMode.NORMAL);
			egl.setStippleEnabled(false);
		}
	}

	/**
	 * Returns the object's position limited to the camera rectangle inset by EDGE. display() reads
	 * clamps[0] > 0 as meaning the point was moved.
	 */
	private V2D clampedPos(Placeable2D obj, byte[] clamps) {
		V2D c = new V2D(obj.getX(), obj.getY());
		c.p[0] = Calc.limit(c.p[0], editor.camera.pos.x() + EDGE,
				editor.camera.pos.x() + editor.camera.size.x() - EDGE, clamps, (byte)0);
		c.p[1] = Calc.limit(c.p[1], editor.camera.pos.y() + EDGE,
				editor.camera.pos.y() + editor.camera.size.y() - EDGE, clamps, (byte)0);
		return c;
	}

	/**
	 * Advances one step, or ends the mode in the last step. The source step returns false and
	 * stays put until a choice with no error is selected.
	 */
	private boolean next() {
		if (state == SELECT_SRC_FIELD) {
			if (srcChoice == null || srcChoice.error != null) {
				updateChoice(null);
				return false;
			} else {
				state++;
				updateChoice(null);
				return true;
			}
		} else if (state == SELECT_DST_OBJECT) {
			Placeable2D highlight = editor.getHighlightedObject();
			// Releasing over empty space while choosing the destination object cancels the mode.
			if (highlight == null) {
				terminate(true);
				return true;
			} else {
				dstObject = highlight;
				dstOptions = makeChoices(srcChoice, dstObject);
				dstChoice = singleChoice(dstOptions);
				if (dstOptions.length == 0)
					state = INVALID_DST_OBJECT;
				else {
					state = SELECT_DST_FIELD;
					// With exactly one valid destination field, the recursive next() commits the
					// link at once.
					if (dstChoice != null)
						next();
				}
				updateChoice(null);
				return true;
			}
		} else if (state == SELECT_DST_FIELD) {
			// With no choice this cancels. A choice that has an error is passed on, and
			// terminate() shows the error in a dialog.
			terminate(dstChoice == null);
			return true;
		}
		return false;
	}

	public Linking(Editor2D e) {
		super(e);
		srcObject = e.getPivotObject();
		if (srcObject == null)
			srcOptions = null;
		else
			srcOptions = makeChoices(null, srcObject);
		srcChoice = singleChoice(srcOptions);
		if (srcOptions == null || srcOptions.length == 0)
			state = INVALID_SRC_OBJECT;
		else {
			state = SELECT_SRC_FIELD;
			// A single valid source field moves straight to choosing the destination object.
			if (srcChoice != null)
				next();
		}
		dstObject = null;
		dstOptions = null;
		dstChoice = null;
		if (srcObject == null)
			editor.editorUI().message("Link...");
		else
			editor.editorUI().message("Link " + srcObject.getName() + "...");
		updateChoice(null);
	}

	@Override
	public void mouse(MouseEvent e) {
		// A right press always cancels. A left press cancels only on an error screen.
		if (e.getID() == MouseEvent.MOUSE_PRESSED && (e.getButton() == MouseEvent.BUTTON3
				|| (e.getButton() == MouseEvent.BUTTON1 && state < SELECT_SRC_FIELD)))
			terminate(true);
		else {
			// Moving or dragging updates the sector pick, so on release next() commits the sector
			// last under the mouse.
			if (pressedKey == -1)
				if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1)
					isLMBPressing = true;
				else if (e.getID() == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON1 && isLMBPressing) {
					next();
					isLMBPressing = false;
				} else if (e.getID() == MouseEvent.MOUSE_MOVED || e.getID() == MouseEvent.MOUSE_DRAGGED)
					updateChoice(null);
		}
	}

	@Override
	public void key(KeyEvent e) {
		// Only the first key press that matches a mnemonic is recorded. The release of that key
		// code is what advances.
		if (!isLMBPressing) {
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				if (pressedKey == -1)
					if (updateChoice(e.getKeyChar()))
						pressedKey = e.getKeyCode();
			}
			if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == pressedKey) {
				pressedKey = -1;
				next();
			}
		}
		// Escape cancels even while the left button is held.
		if ((e.getID() == KeyEvent.KEY_PRESSED) && (e.getKeyCode() == KeyEvent.VK_ESCAPE))
			terminate(true);
	}

	/**
	 * When not cancelling, checks each selection in order and throws IllegalArgumentException for
	 * the first one missing; that exception is caught below and shown as a dialog. modeFinished()
	 * runs on every path.
	 */
	@Override
	public void terminate(boolean cancel) {
		if (cancel)
			editor.editorUI().replaceMessage("Linking Cancelled.");
		else {
			try {
				if (srcObject == null)
					throw new IllegalArgumentException("Pivot object cannot be null...");
				if (srcChoice == null)
					throw new IllegalArgumentException("You must choose a " + C_NAME + " on the pivot object...");
				if (dstObject == null)
					throw new IllegalArgumentException("You must choose a destination object...");
				if (dstChoice == null)
					throw new IllegalArgumentException("Must choose a " + C_NAME + " on the destination object...");
				if (dstChoice.error != null)
					throw new IllegalArgumentException(
							dstChoice.error + "\n\n" + LINK_EXPLANATION);
				LinkOperation linker = new LinkOperation(editor, editor.indexOf(srcObject), srcChoice.name,
						editor.indexOf(dstObject), dstChoice.name);
				UnlinkOperation unlinker = new UnlinkOperation(linker);
				// An existing connection is toggled off. linker is only prepared, and unlinker is
				// executed with linker as its inverse. Otherwise linker is applied at once and
				// registered with unlinker as its inverse.
				if (srcChoice.field.containsObj(dstChoice.field)) {
					linker.prepare(editor, true);
					editor.execute(unlinker, linker, true, "Unlink " + srcObject.getName() + "." + srcChoice.name
							+ " from " + dstObject.getName() + "." + dstChoice.name + ".", true, false);
				} else {
					linker.applyWithoutCatch(editor);
					editor.execute(linker, unlinker, false, "Linked " + srcObject.getName() + "." + srcChoice.name
							+ " to " + dstObject.getName() + "." + dstChoice.name + ".", true, false);
				}
			} catch (IllegalArgumentException e) {
				// The dialog is shown through doWithoutGLContext so that it runs outside the GL
				// context.
				editor.doWithoutGLContext(() -> {
					JOptionPane.showMessageDialog(null, e.getMessage(), "Cannot link objects",
							JOptionPane.INFORMATION_MESSAGE);
				});
			}
		}
		editor.modeFinished();
	}

	/**
	 * The highlight is tracked only while the destination object is being chosen, which is when
	 * next() reads getHighlightedObject().
	 */
	@Override
	public boolean shouldUpdateHighlight() {
		return state == SELECT_DST_OBJECT;
	}

}
