package owg.util;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Tracks the keyboard state by registering an AWTEventListener
 * with the default Toolkit to get keyboard events.
 * <br>
 * Individual key information is available through {@link #isKeyDown(int)}, which uses the key codes
 * documented by {@link KeyEvent}.
 * <br><p>
 * As a result this reports all keyboard input across all open windows for this program and
 * not just the focused window.
 */
public class KeyboardState implements AWTEventListener {
	/** The total number of tracked key codes. Key codes equal to this or more are ignored. */
	public static final int NUM_KEYCODES = 128;
	/** Whether the listener has been registered with the Toolkit yet. */
	private static boolean isRegistered = false;
	/** A map of the key codes -> their pressed state. */
	private static boolean[] keyPresses;
	
	static {
		// Indexed directly by KeyEvent key codes 0..127.
		keyPresses = new boolean[NUM_KEYCODES];
	}
	
	/**
	 * Registers for Key events. Will not register
	 * if it has already been registered.<br>
	 * Registration includes retrieving the default {@link Toolkit}.
	 */
	public static void register() {
		if (!isRegistered) {
			// One listener instance feeds the static array, so key events from every window of
			// this program are seen, not only the focused one.
			Toolkit.getDefaultToolkit().addAWTEventListener( new KeyboardState(), AWTEvent.KEY_EVENT_MASK );
			isRegistered = true;
		}
	}
	
	/**
	 * Returns whether the key with the given key code is pressed or not.
	 * 
	 * @param keyCode The KeyCode of the key that was looked up.
	 * @return Whether it was found to be pressed or not.
	 * @throws IllegalArgumentException If the key code is out of range. Should be less than {@value #NUM_KEYCODES}.
	 */
	public static boolean isKeyDown(int keyCode) throws IllegalArgumentException {
		if (keyCode >= NUM_KEYCODES) {
			throw new IllegalArgumentException("Key Code out of range: "+keyCode);
		}
		// Registration is lazy, so the first query always sees all keys up. Only keys pressed
		// after it are tracked.
		register();
		return KeyboardState.keyPresses[keyCode];
	}
	
	/**
	 * Implementation of {@link AWTEventListener}.
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		// The cast holds because the listener was added with KEY_EVENT_MASK only.
		KeyEvent e = (KeyEvent) event;
		int code = e.getKeyCode();
		if (code >= NUM_KEYCODES) {
			// TODO: Determine if this indicates a special capital letter.
			return;
		}
		
		// KEY_TYPED events also arrive here. They leave the state unchanged.
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			keyPresses[code] = true;
		} else if (e.getID() == KeyEvent.KEY_RELEASED) {
			keyPresses[code] = false;
		}
	}
	
	/**
	 * Get the modifier mask that represents the shift, alt, and control states that are currently registered.
	 * 
	 * @return The modifer mask, in terms of {@link InputEvent}'s extended modifier bits.
	 */
	public static int getModifierMask() {
		// This does not call register(), so it reports 0 until isKeyDown or register has run.
		// VK_SHIFT, VK_CONTROL and VK_ALT are all below NUM_KEYCODES.
		int mask = 0;
		
		if (keyPresses[KeyEvent.VK_CONTROL]) mask |= InputEvent.CTRL_DOWN_MASK;
		if (keyPresses[KeyEvent.VK_ALT]) mask |= InputEvent.ALT_DOWN_MASK;
		if (keyPresses[KeyEvent.VK_SHIFT]) mask |= InputEvent.SHIFT_DOWN_MASK;
		
		return mask;
	}
}
