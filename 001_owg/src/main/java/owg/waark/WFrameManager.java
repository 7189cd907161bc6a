/*
 * Keeps an ordered list of top-level frames, draws them with OpenGL and routes keyboard, mouse and
 * wheel input to the components inside them. AWT events are turned into W events, with coordinates
 * optionally rescaled through two rectangle suppliers, and then dispatched. Key events go to the
 * focused component and wheel events to the frame under the pointer. Mouse events go to the
 * component under the pointer, or to the component locked by a held button. Focusing a component
 * moves its frame to index 0, which is hit-tested first and rendered first. Size, cursor and skin
 * changes are announced through listener lists.
 */
package owg.waark;

import com.jogamp.opengl.GL;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import owg.util.Calc;
import owg.util.ClassPathStream;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.util.opengl.SpriteFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.waark.cursors.WCursor;
import owg.waark.dataevent.WChangeListenerList;
import owg.waark.dataevent.WRepaintListenerList;
import owg.waark.dataevent.WResizeListenerList;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WKeyEvent;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.inputevent.WMouseEvent.Button;
import owg.waark.inputevent.WMouseEvent.Type;
import owg.waark.inputevent.WMouseWheelEvent;

public class WFrameManager {
	/**
	 * What processMouseEvent does with the button lock for a single event.
	 */
	private enum LockAction {
		LOCK, UNLOCK, NOP;
	}

	/**
	 * Milliseconds within which another press of the same button counts as a further click. It is
	 * read once per manager from the AWT desktop properties.
	 */
	int multiClickInterval = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");

	/**
	 * While a button is held, the component that took the press keeps receiving every mouse event
	 * even if the pointer leaves it. Only the release of this same button ends the lock.
	 */
	private WMouseEvent.Button componentLockButton = null;
	private WComponent componentLock = null;
	/**
	 * Component the pointer was last over. It is used to send enter and exit events and to refresh
	 * the cursor when it repaints.
	 */
	private WComponent lastMouseComponent = null;

	/**
	 * State for counting multi-clicks across consecutive presses.
	 */
	private WMouseEvent.Button lastPressButton = null;
	private long lastPressTime = -1;
	private int clickCount = 0;

	private WSkin skin = new WSkin();
	public static final WUID CHANGE_SKIN = new WUID();

	public WChangeListenerList<WSkin> skinListeners = new WChangeListenerList<WSkin>();

	public final GLFont failsafeFont;

	{
		// Splits the fallback font image into a 16 by 16 grid, with one tile per character code 0
		// to 255 in row-major order. For example, a 256x256 image gives 16x16 cells of 16*16*4 =
		// 1024 bytes each.
		try (ClassPathStream strm = new ClassPathStream(getClass(), "./textures/font16px_16_16.png");) {
			BufferedImage bi = ImageIO.read(strm);
			// Converted so that the raster yields 4 bytes per pixel, matching the byte arrays
			// sized cw*ch*4.
			if (bi.getType() != BufferedImage.TYPE_4BYTE_ABGR) {
				BufferedImage old = bi;
				bi = Calc.createByteABGRCopy(bi);
				old.flush();
			}
			int w = bi.getWidth();
			int h = bi.getHeight();
			int cw = w / 16;
			int ch = h / 16;
			byte[][] data = new byte[256][cw * ch * 4];
			int tile = 0;
			for (int y = 0; y < h; y += ch) {
				for (int x = 0; x < w; x += cw) {
					bi.getRaster().getDataElements(x, y, cw, ch, data[tile]);
					tile++;
				}
			}
			bi.flush();
			Tex font = new Tex("font16px", data, new Point(), cw, ch, 1, 1, GL.GL_RGBA8, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, false, true, false, false);
			TextureLib.put(font);
			failsafeFont = new SpriteFontRenderer(font, (char) 0, ColorF.WHITE, .56f, 1f);
		} catch (IOException ioe) {
			// A missing or unreadable image makes construction of the manager fail.
			throw new RuntimeException(ioe);
		}
		// Each button image is stored in TextureLib under its bare name.
		loadDefaultTexture("btnCross");
		loadDefaultTexture("btnMinus");
		loadDefaultTexture("btnPlus");
		loadDefaultTexture("btnLeft");
		loadDefaultTexture("btnRight");
		loadDefaultTexture("btnUp");
		loadDefaultTexture("btnDown");
	}

	/**
	 * Loads a whole image as a single-tile texture, using the same 4-byte ABGR conversion as the
	 * font.
	 */
	private void loadDefaultTexture(String name) {
		try (ClassPathStream strm = new ClassPathStream(getClass(), "./textures/" + name + ".png");) {
			BufferedImage bi = ImageIO.read(strm);
			if (bi.getType() != BufferedImage.TYPE_4BYTE_ABGR) {
				BufferedImage old = bi;
				bi = Calc.createByteABGRCopy(bi);
				old.flush();
			}
			int w = bi.getWidth();
			int h = bi.getHeight();
			byte[][] data = new byte[1][w * h * 4];

			// Fill texture
			bi.getRaster().getDataElements(0, 0, w, h, data[0]);
			bi.flush();
			TextureLib.put(new Tex(name, data, new Point(), w, h, 1, 1, GL.GL_RGBA8, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, false, true, false, false));
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * Depth range of the orthographic projection used by renderFrames.
	 */
	public static final float Z_NEAR = -1024;
	public static final float Z_FAR = 1024;

	/**
	 * Index 0 holds the frame of the focused component. Frames earlier in the list win hit tests
	 * where frames overlap.
	 */
	private ArrayList<WFrame> frames;
	private WComponent focusedComponent;
	/**
	 * For each ancestor container, the component most recently focused inside it. Both keys and
	 * values are weak, so this map does not keep components alive.
	 */
	private WeakHashMap<WContainer, WeakReference<WComponent>> focusInContainer = new WeakHashMap<WContainer, WeakReference<WComponent>>();

	public static final WUID CHANGE_CURSOR = new WUID();
	private WCursor cursor;

	private int width;
	private int height;

	public final WChangeListenerList<WCursor> cursorListeners = new WChangeListenerList<WCursor>();
	public final WResizeListenerList resizeListeners = new WResizeListenerList();
	public final WRepaintListenerList repaintListeners = new WRepaintListenerList();

	/**
	 * When set, AWT pointer coordinates are mapped linearly from the source rectangle to the
	 * target rectangle; when null they pass through unchanged.
	 */
	private Supplier<Rectangle> awtMouseSrc = null;
	private Supplier<Rectangle> awtMouseDst = null;

	public WFrameManager(int width, int height) {
		this.width = width;
		this.height = height;

		cursor = WCursor.DEFAULT_CURSOR;

		frames = new ArrayList<WFrame>();
		focusedComponent = null;
	}

	public void setSize(int newWidth, int newHeight) {
		// Listeners fire only on a real change of size.
		if (width != newWidth || height != newHeight) {
			int oldWidth = width;
			int oldHeight = height;
			width = newWidth;
			height = newHeight;
			resizeListeners.fireResizeEvent(this, oldWidth, oldHeight, newWidth, newHeight);
		}
	}

	public void requestRepaint(WComponent wComponent) {
		// The component under the pointer may have changed its cursor, so the cursor is re-read on
		// every repaint of it.
		if (wComponent == lastMouseComponent)
			setCursor(wComponent.getCursor());
		repaintListeners.fireRepaintEvent(wComponent);
	}

	public WComponent getComponentAt(WCoordinate p) {
		WFrame f = getFrameAt(p);
		if (f != null) {
			WCoordinate loc = f.getLocation();
			// Converts canvas coordinates to frame-local coordinates before asking the frame.
			return f.getComponentAt(new WCoordinate(p.x - loc.x, p.y - loc.y));
		}
		return null;
	}

	public WFrame getFrameAt(WCoordinate p) {
		for (WFrame f : frames) {
			WRectangle bds = f.getBounds();
			if (bds.contains(p))
				return f;
		}
		return null;
	}

	public WComponent getFocusedComponent() {
		return focusedComponent;
	}

	public WComponent getLastFocusedComponentFor(WContainer container) {
		WeakReference<WComponent> ref = focusInContainer.get(container);
		if (ref == null)
			return null;
		WComponent focus = ref.get();
		if (focus == null)
			return null;
		// A remembered component that has since been moved out of the container is ignored.
		if (container.contains(focus))
			return focus;
		else
			return null;
	}

	/**
	 * Switches focus by notifying the previous component before the new one. It brings the new
	 * component's frame to the front and records the component as the last focus in every
	 * ancestor.
	 */
	void focusComponent(WComponent component) {
		WComponent prev = focusedComponent;
		if (prev == component)
			return;

		focusedComponent = component;
		if (prev != null) {
			prev.focusLost();
			prev.repaint();
		}

		if (component != null) {
			WFrame oldFocusedFrame = frames.isEmpty() ? null : frames.get(0);
			WFrame focusedFrame = component.getFrame();
			if (focusedFrame != oldFocusedFrame) {
				// remove returns false for a frame not yet in the list, so added() runs only the
				// first time a frame is shown.
				boolean isAdded = frames.remove(focusedFrame);
				frames.add(0, focusedFrame);
				if (oldFocusedFrame != null)
					oldFocusedFrame.deactivated();
				if (!isAdded)
					focusedFrame.added();
				focusedFrame.activated();
			}

			for (WContainer parent = component.getParent(); parent != null; parent = parent.getParent()) {
				focusInContainer.put(parent, new WeakReference<WComponent>(component));
			}

			component.focusGained();
			component.repaint();
		}
	}

	void unFocus(WComponent component) {
		// Ignored unless the component actually holds focus.
		if (focusedComponent != component)
			return;
		if (component != null) {
			for (WContainer parent = component.getParent(); parent != null; parent = parent.getParent()) {
				WeakReference<WComponent> f = focusInContainer.get(parent);
				// Walks up clearing remembered focus and stops at the first ancestor that
				// remembers some other component.
				if (f == null || f.get() != component)
					break;
				focusInContainer.remove(parent);
			}

			focusedComponent = null;
			component.focusLost();
			component.repaint();
		}

	}

	void remove(WFrame wFrame) {
		// Removing the front frame hands focus to the next frame. If no other frame remains, focus
		// is cleared and the frame is deactivated.
		if (frames.get(0) == wFrame)
			if (frames.size() > 1)
				frames.get(1).focus();
			else {
				unFocus(focusedComponent);
				wFrame.deactivated();
			}

		frames.remove(wFrame);
		wFrame.removed();
	}

	public List<WFrame> getFrames() {
		return Collections.unmodifiableList(frames);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public WCursor getCursor() {
		return cursor;
	}

	public WCoordinate getSize() {
		return new WCoordinate(width, height);
	}

	public void renderFrames(EGL<?> egl) {
		egl.setViewport(0, 0, getWidth(), getHeight());
		egl.projectionMatrix().identity();
		// Top edge is 0, so y grows downwards in the same way as AWT pixel coordinates.
		egl.projectionMatrix().ortho(0, width, height, 0, Z_NEAR, Z_FAR);
		egl.setScissorEnabled(true);

		egl.modelviewMatrix().push();
		for (WFrame f : getFrames()) {
			// Scissor is reset before each frame so that one frame's clipping does not carry over
			// to the next.
			egl.setScissor(0, 0, getWidth(), getHeight());
			f.render(egl);
			// Each later frame is drawn one unit further along negative z; the push and pop undo
			// the accumulated shift.
			egl.modelviewMatrix().translatef(0, 0, -1);
		}
		egl.modelviewMatrix().pop();

		egl.setScissorEnabled(false);
	}

	public void processAWTKeyEvent(KeyEvent e) {
		// Only press and release events map to a type, so key-typed events are dropped.
		WKeyEvent.Type type = awtKeyIDToKeyType(e.getID());
		if (type != null)
			processKeyEvent(new WKeyEvent(e.isControlDown(), e.isAltDown(), e.isShiftDown(), type, e.getKeyCode(), e.getKeyChar(), WKeyEvent.awtTranslator));
	}

	private WKeyEvent.Type awtKeyIDToKeyType(int id) {
		if (id == KeyEvent.KEY_PRESSED) {
			return WKeyEvent.Type.PRESS;
		} else if (id == KeyEvent.KEY_RELEASED) {
			return WKeyEvent.Type.RELEASE;
		}
		return null;
	}

	public void processAWTMouseWheelEvent(MouseWheelEvent e) {
		int x = convertAwtX(e.getX());
		int y = convertAwtY(e.getY());
		// Both the local and the canvas coordinates start as the converted position;
		// processMouseWheelEvent later localises x and y.
		processMouseWheelEvent(new WMouseWheelEvent(e.isControlDown(), e.isAltDown(), e.isShiftDown(), x, y, x, y, e.getUnitsToScroll()));
	}

	public void processAWTMouseEvent(MouseEvent e) {
		Type type = awtMouseIDToWMouseType(e.getID());
		if (type != null)
			processMouseEvent(new WMouseEvent(e.isControlDown(), e.isAltDown(), e.isShiftDown(), convertAwtX(e.getX()), convertAwtY(e.getY()), type, awtButtonToWButton(e.getButton())));
	}

	private void setCursor(WCursor newCursor) {
		if (!newCursor.equals(cursor)) {
			WCursor oldCursor = cursor;
			cursor = newCursor;
			cursorListeners.fireChangeEvent(this, CHANGE_CURSOR, oldCursor, newCursor);
		}
	}

	private int convertAwtX(int x) {
		if (awtMouseSrc == null)
			return x;
		Rectangle sr = awtMouseSrc.get();
		Rectangle dr = awtMouseDst.get();
		// Example: a source from x 0 with width 800 mapped to a target from x 0 with width 400
		// turns x 200 into 0 + 200*400/800 = 100. Integer division truncates.
		return dr.x + (x - sr.x) * dr.width / sr.width;
	}

	private int convertAwtY(int y) {
		if (awtMouseSrc == null)
			return y;
		Rectangle sr = awtMouseSrc.get();
		Rectangle dr = awtMouseDst.get();
		return dr.y + (y - sr.y) * dr.height / sr.height;
	}

	private Type awtMouseIDToWMouseType(int id) {
		if (id == MouseEvent.MOUSE_PRESSED) {
			return WMouseEvent.Type.PRESS;
		} else if (id == MouseEvent.MOUSE_RELEASED) {
			return WMouseEvent.Type.RELEASE;
		} else if (id == MouseEvent.MOUSE_MOVED) {
			return WMouseEvent.Type.MOVE;
		} else if (id == MouseEvent.MOUSE_DRAGGED) {
			return WMouseEvent.Type.DRAG;
		} else {
			return null;
		}
	}

	/**
	 * Buttons other than the first three, including no button on moves, map to null.
	 */
	private Button awtButtonToWButton(int button) {
		if (button == MouseEvent.BUTTON1) {
			return WMouseEvent.Button.LEFT;
		} else if (button == MouseEvent.BUTTON2) {
			return WMouseEvent.Button.MIDDLE;
		} else if (button == MouseEvent.BUTTON3) {
			return WMouseEvent.Button.RIGHT;
		} else {
			return null;
		}
	}

	public void processKeyEvent(WKeyEvent wKeyEvent) {
		if (getFocusedComponent() != null) {
			getFocusedComponent().keyboard(wKeyEvent);
		}

	}

	public void processMouseEvent(WMouseEvent e) {
		// Callers must pass canvas coordinates with x equal to wx and y equal to wy. Enter and
		// exit events are produced only here.
		assert e.type != Type.ENTER : "Initial type of mouse event should not be " + Type.ENTER + "!";
		assert e.type != Type.EXIT : "Initial type of mouse event should not be " + Type.EXIT + "!";
		assert e.x == e.wx : "Initial x of mouse event should be equal to wx! (x=" + e.x + "/wx=" + e.wx + ")";
		assert e.y == e.wy : "Initial y of mouse event should be equal to wy! (y=" + e.y + "/wy=" + e.wy + ")";

		LockAction lockAction;
		if (e.type == Type.PRESS) {
			// A press takes the lock only when no lock is held. A release ends it only for the
			// button that took it.
			lockAction = componentLockButton == null ? LockAction.LOCK : LockAction.NOP;
		} else if (e.type == Type.RELEASE) {
			lockAction = e.button == componentLockButton ? LockAction.UNLOCK : LockAction.NOP;
		} else {
			lockAction = LockAction.NOP;
		}

		WComponent mouseComponent = getComponentAt(new WCoordinate(e.wx, e.wy));
		// Mouse-transparent components hand the pointer to their nearest non-transparent ancestor.
		while (mouseComponent != null && mouseComponent.isMouseTransparent())
			mouseComponent = mouseComponent.getParent();

		if (mouseComponent != lastMouseComponent) {
			WRectangle abs;
			if (lastMouseComponent != null) {
				abs = lastMouseComponent.getBoundsInCanvas();
				// Enter and exit events carry coordinates relative to the component's bounds on
				// the canvas, and a null button.
				WMouseEvent exitEvt = new WMouseEvent(e.isCtrlDown, e.isAltDown, e.isShiftDown, e.wx, e.wy, e.x - abs.x, e.y - abs.y, Type.EXIT, null, -1);
				lastMouseComponent.mouse(exitEvt);
			}

			if (mouseComponent != null) {
				abs = mouseComponent.getBoundsInCanvas();
				WMouseEvent enterEvt = new WMouseEvent(e.isCtrlDown, e.isAltDown, e.isShiftDown, e.wx, e.wy, e.x - abs.x, e.y - abs.y, Type.ENTER, null, -1);
				mouseComponent.mouse(enterEvt);
			}
		}
		lastMouseComponent = mouseComponent;

		// On the press that takes the lock, no lock is held yet, so the component under the
		// pointer is used and then stored.
		WComponent currentComponent = componentLockButton != null ? componentLock : mouseComponent;

		if (lockAction == LockAction.LOCK) {
			componentLock = currentComponent;
			componentLockButton = e.button;
		}

		if (currentComponent != null) {
			WRectangle abs = currentComponent.getBoundsInCanvas();
			// The event is changed in place to component-local coordinates.
			e.x -= abs.x;
			e.y -= abs.y;

			if (e.type == Type.PRESS) {
				long time = System.currentTimeMillis();
				// Example: with an interval of 500, presses of the same button at 1000 and 1300
				// give clickCount 2, and a later press at 1900 resets it to 1.
				if (e.button == lastPressButton && time < lastPressTime + multiClickInterval) {
					clickCount++;
				} else {
					clickCount = 1;
				}
				lastPressButton = e.button;
				lastPressTime = time;
				e.clickCount = clickCount;

				WComponent focus = currentComponent;
				// Walks upward to find a target for focus. A container that remembers a focused
				// descendant yields that descendant, and the walk stops at the frame even when the
				// frame cannot take focus.
				while (!focus.canFocus()) {
					if (focus instanceof WContainer) {
						WComponent candidate = getLastFocusedComponentFor(((WContainer) focus));
						if (candidate != null) {
							focus = candidate;
							break;
						}
					}
					if (focus instanceof WFrame)
						break;
					focus = focus.getParent();
				}

				focus.focus();

			}

			currentComponent.mouse(e);
			// The cursor follows the component that received the event, so during a lock it is the
			// locked component's cursor.
			setCursor(currentComponent.getCursor());
		} else
			setCursor(WCursor.DEFAULT_CURSOR);
		// The lock is cleared only after dispatch, so the release itself still reaches the locked
		// component.
		if (lockAction == LockAction.UNLOCK) {
			componentLock = null;
			componentLockButton = null;
		}
	}

	public void processMouseWheelEvent(WMouseWheelEvent evt) {
		// Wheel events ignore the button lock and go to the frame under the pointer in frame-local
		// coordinates.
		WFrame f = getFrameAt(new WCoordinate(evt.wx, evt.wy));
		if (f != null) {
			WCoordinate loc = f.getLocation();
			evt.x -= loc.x;
			evt.y -= loc.y;
			f.processMouseWheelEvent(evt);
		}

	}

	public void setAWTMouseDimensionConversion(Supplier<Rectangle> sourceRect, Supplier<Rectangle> targetRect) {
		awtMouseSrc = sourceRect;
		awtMouseDst = targetRect;
	}

	public WSkin getSkin() {
		return skin;
	}

	public void setSkin(WSkin newSkin) {
		// Compared by identity, so only a different instance fires a change event.
		if (newSkin != skin) {
			WSkin oldSkin = skin;
			skin = newSkin;
			skinListeners.fireChangeEvent(this, CHANGE_SKIN, oldSkin, skin);
		}
	}
}
