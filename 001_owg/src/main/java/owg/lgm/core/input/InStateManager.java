/*
 * Collects NEWT keyboard and mouse events into a pending input state and publishes it as the
 * current state on demand. Every listener callback writes to nextIOState while holding swapLock.
 * swap moves pending events into a caller's queue and exchanges the two states, so currentIOState
 * stays fixed between swaps. Ctrl, Alt and Shift are tracked as key presses derived from each
 * event's modifier mask. waitUntilKey blocks its caller by polling a key filter that keyPressed
 * clears.
 */
package owg.lgm.core.input;

import com.jogamp.newt.event.InputEvent;
import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.KeyListener;
import com.jogamp.newt.event.MouseAdapter;
import com.jogamp.newt.event.MouseEvent;

import java.util.Queue;

import owg.util.Calc;

public class InStateManager extends MouseAdapter implements KeyListener{
	/**
	 * Guards nextIOState, waitKeys and the exchange in swap. The lock is reentrant, so methods
	 * that already hold it can still call updateModifiers.
	 */
	final Object swapLock = new Object();
	/**
	 * volatile so that a thread reading without the lock sees the state installed by the latest
	 * swap.
	 */
	volatile InState currentIOState = new InState();
	private InState nextIOState = new InState();
	public final In parent;

	private short[] waitKeys;

	public InStateManager(In parent) {
		this.parent = parent;
	}
	/**
	 * Records press and release of the three modifier keys from the event's mask, so a modifier
	 * change is caught even when no key event for it arrives. A key already in the matching state
	 * is left alone: a mask with Ctrl while Ctrl is down adds nothing.
	 */
	public void updateModifiers(InputEvent e) {
		synchronized(swapLock) {
			//Check control
			int modifiers = e.getModifiers();
			boolean ctrl = (modifiers & InputEvent.CTRL_MASK) != 0;
			if(ctrl && !nextIOState.isKeyDown(KeyEvent.VK_CONTROL))
				nextIOState.pressKey(KeyEvent.VK_CONTROL, (char)0, modifiers, false);
			else if(!ctrl && nextIOState.isKeyDown(KeyEvent.VK_CONTROL))
				nextIOState.releaseKey(KeyEvent.VK_CONTROL, (char)0, modifiers);

			//Check alt
			boolean alt = (modifiers & InputEvent.ALT_MASK) != 0;
			if(alt && !nextIOState.isKeyDown(KeyEvent.VK_ALT))
				nextIOState.pressKey(KeyEvent.VK_ALT, (char)0, modifiers, false);
			else if(!alt && nextIOState.isKeyDown(KeyEvent.VK_ALT))
				nextIOState.releaseKey(KeyEvent.VK_ALT, (char)0, modifiers);

			//Check shift
			boolean shift = (modifiers & InputEvent.SHIFT_MASK) != 0;
			if(shift && !nextIOState.isKeyDown(KeyEvent.VK_SHIFT))
				nextIOState.pressKey(KeyEvent.VK_SHIFT, (char)0, modifiers, false);
			else if(!shift && nextIOState.isKeyDown(KeyEvent.VK_SHIFT))
				nextIOState.releaseKey(KeyEvent.VK_SHIFT, (char)0, modifiers);
		}
	}
	@Override
	public void keyReleased(KeyEvent e) {
		//Ignore auto-repeat releases
		if((e.getModifiers() & KeyEvent.AUTOREPEAT_MASK) != 0) {
			return;
		}
		synchronized(swapLock) {
			updateModifiers(e);
			nextIOState.releaseKey(e.getKeySymbol(), e.getKeyChar(), e.getModifiers());
		}
	}
	@Override
	public void keyPressed(KeyEvent e) {
		synchronized(swapLock) {
			// A non-null waitKeys means waitUntilKey is waiting, and setting it back to null ends
			// the wait. An empty array accepts any key.
			if(waitKeys != null) {
				if(waitKeys.length == 0) { //Interpret as any key
					waitKeys = null;
				} else {
					for(int i = 0; i < waitKeys.length; i++) {
						if(e.getKeySymbol() == waitKeys[i]) {
							waitKeys = null;
							break;
						}
					}
				}
			}
			// The key is recorded before updateModifiers runs. If it is itself a modifier already
			// present in the mask, updateModifiers finds it down and adds no second press.
			// Repeated presses pass through with the repeat flag set.
			nextIOState.pressKey(e.getKeySymbol(), e.getKeyChar(), e.getModifiers(), (e.getModifiers() & KeyEvent.AUTOREPEAT_MASK) != 0);
			updateModifiers(e);
		}
	}

	public void mouseDragged(MouseEvent e) {
		updateModifiers(e);
		synchronized(swapLock) {
			nextIOState.dragMouse(e.getX(), e.getY(), e.getButton(), e.getModifiers());
		}
	}
	
	public void mouseMoved(MouseEvent e) {
		updateModifiers(e);
		synchronized(swapLock) {
			nextIOState.moveMouse(e.getX(), e.getY(), e.getModifiers());
		}
	}
	public void mousePressed(MouseEvent e) {
		synchronized(swapLock) {
			updateModifiers(e);
			nextIOState.pressMouseButton(e.getX(), e.getY(), e.getButton(), e.getModifiers());
		}
	}
	public void mouseEntered(MouseEvent e){
		synchronized(swapLock) {
			updateModifiers(e);
			nextIOState.mouseEntered(e.getX(), e.getY(), e.getModifiers());
		}
	}
	public void mouseExited(MouseEvent e) {
		synchronized(swapLock) {
			updateModifiers(e);
			nextIOState.mouseExited(e.getX(), e.getY(), e.getModifiers());
		}
	}
	public void mouseReleased(MouseEvent e) {
		synchronized(swapLock) {
			updateModifiers(e);
			nextIOState.releaseMouseButton(e.getX(), e.getY(), e.getButton(), e.getModifiers());
		}
	}
	public void mouseWheelMoved(MouseEvent e) {
		synchronized(swapLock) {
			updateModifiers(e);
			// The vertical rotation is negated, so a rotation of (0, 1) is stored as (0, -1).
			nextIOState.mouseWheelMoved(e.getRotation()[0], -e.getRotation()[1], e.getModifiers());
		}
	}
	/**
	 * Pending events go to evtQueueTarget. The previous current state, after being handed to
	 * transfer, becomes the next pending buffer.
	 */
	public void swap(Queue<InEvent> evtQueueTarget) {
		synchronized(swapLock) {
			//move events as necessary
			nextIOState.transfer(evtQueueTarget, currentIOState);

			//Swap
			InState tmp = currentIOState;
			currentIOState = nextIOState;
			nextIOState = tmp;
		}
	}
	public void clearDerivativeStateImmediately() {
		synchronized(swapLock) {
			currentIOState.clearDerivativeStateImmediately();
			nextIOState.clearDerivativeStateImmediately();
		}
	}
	/**
	 * Reads the pending state, so it reflects events received since the last swap rather than
	 * currentIOState.
	 */
	public boolean checkKeyDirect(short key) {
		synchronized(swapLock) {
			return nextIOState.isKeyDown(key);
		}
	}
	
	/**
	 * Waits until one of the specified keys is pressed. The checkStepSize is the delay in milliseconds
	 * between checks. The timeout is how long to wait in milliseconds. Set the timeout to -1 for no
	 * limit. Set no keys to wait for any one key.
	 */
	public void waitUntilKey(int checkStepSize, int timeout, short... keys) {
		// Calling with no keys passes an empty array, not null, and keyPressed reads that as any
		// key.
		synchronized(swapLock){
			waitKeys = keys;
		}
		long current = System.currentTimeMillis();
		while(true) {
			// The timeout is checked before the key, so a timeout of 0 returns on the first pass,
			// and any negative timeout waits for a matching key. Because the wait is polled, it
			// can end up to checkStepSize ms after the press.
			if(timeout >= 0 && System.currentTimeMillis() - current >= timeout) {
				return;
			}
			synchronized(swapLock){
				if(this.waitKeys == null) {
					break;
				}
			}
			Calc.forceSleep(checkStepSize);
		}
	}
}
