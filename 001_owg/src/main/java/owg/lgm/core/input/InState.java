/*
 * Input snapshot: a byte of flags for each key and mouse button (down, pressing, releasing), plus
 * mouse position, an inside flag, a motion flag and wheel amounts. Each recording method queues an
 * InEvent and updates flags. transfer drains the queue into a target, copies down bits and
 * position into the next snapshot, and queues a held event for every key or button still down, so
 * pressing and releasing read true for one snapshot only. The event queue is static, so every
 * instance records into and drains the same queue.
 */
package owg.lgm.core.input;

import com.jogamp.newt.event.InputEvent;
import com.jogamp.newt.event.KeyEvent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class InState{
	/**
	 * Key flags cover codes 0 to 255; higher codes still queue events but never set flags, so the
	 * key queries report false for them.
	 */
	private static final int maxKey = 0x100;
	private final static byte DOWN_MASK = (byte) 0b1;
	private final static byte PRESSING_MASK = (byte) 0b10;
	private final static byte RELEASING_MASK = (byte) 0b100;
	private static final Queue<InEvent> events = new LinkedList<InEvent>();
	private final byte[] keys = new byte[maxKey];
	/**
	 * Insertion order keeps buttons in first-press order, which is the order of the EV_MOUSE_DOWN
	 * events that transfer queues.
	 */
	private final LinkedHashMap<Integer, Byte> mouse = new LinkedHashMap<Integer, Byte>();
	private boolean mouseInside = false;
	float scrollWheelAmountX;
	float scrollWheelAmountY;
	private int mouseX, mouseY;
	private boolean mouseMoved;
	
	public void pressKey(int keyCode, final char keyChar, final int modifiers, final boolean isAutoRepeat){
		events.offer(new InEvent(InEvent.EV_KEY_PRESS, keyCode, keyChar, modifiers));
		// Auto-repeat presses still queue an event but do not set pressing again, so isKeyPressing
		// reflects only the first press.
		if(keyCode < maxKey && !isAutoRepeat){
			keys[keyCode] |= PRESSING_MASK;
			keys[keyCode] |= DOWN_MASK;
		}
	}
	
	public void releaseKey(int keyCode, final char keyChar, final int modifiers){
		events.offer(new InEvent(InEvent.EV_KEY_RELEASE, keyCode, keyChar, modifiers));
		if(keyCode < maxKey){
			keys[keyCode] |= RELEASING_MASK;
			// A press and release within one snapshot leave both pressing and releasing set with
			// down clear.
			keys[keyCode] &= ~DOWN_MASK;
		}
	}
	
	public int getModifiers(){
		int modifiers = 0;
		if(isKeyDown(KeyEvent.VK_CONTROL)){
			modifiers |= InputEvent.CTRL_MASK;
		}
		if(isKeyDown(KeyEvent.VK_ALT)){
			modifiers |= InputEvent.ALT_MASK;
		}
		if(isKeyDown(KeyEvent.VK_SHIFT)){
			modifiers |= InputEvent.SHIFT_MASK;
		}
		return modifiers;
	}

	public void transfer(Queue<InEvent> evtQueueTarget, InState next) {
		// Read before draining, so every held event queued below carries this snapshot's modifier
		// mask.
		int modifiers = getModifiers();
		while(!events.isEmpty()){
			evtQueueTarget.offer(events.poll());
		}
		for(int i = 0; i < maxKey; i++){
			// Only the down bit survives, which clears pressing and releasing in the next
			// snapshot.
			next.keys[i] = (byte) (keys[i] & DOWN_MASK);
			if(next.keys[i] != 0){
				evtQueueTarget.offer(new InEvent(InEvent.EV_KEY_DOWN, i, (char)0, modifiers));
			}
		}
		for(Map.Entry<Integer, Byte> btn : mouse.entrySet()){
			final int key = btn.getKey();
			final byte val = (byte) (btn.getValue() & DOWN_MASK);
			next.mouse.put(key, val);
			if(val != 0){
				evtQueueTarget.offer(new InEvent(InEvent.EV_MOUSE_DOWN, mouseX, mouseY, key, modifiers));
			}
		}
		next.mouseInside = mouseInside;
		next.mouseX = mouseX;
		next.mouseY = mouseY;
		// Position and the inside flag carry over, but motion and wheel amounts restart at zero in
		// the next snapshot.
		next.mouseMoved = false;
		next.scrollWheelAmountX = 0;
		next.scrollWheelAmountY = 0;
	}
	
	public boolean isMouseInside(){
		return mouseInside;
	}
	
	public boolean isKeyDown(int keyCode){
		if(keyCode < maxKey){
			if((keys[keyCode] & DOWN_MASK) != 0){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isKeyPressing(int keyCode){
		if(keyCode < maxKey){
			if((keys[keyCode] & PRESSING_MASK) != 0){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isKeyReleasing(int keyCode){
		if(keyCode < maxKey){
			if((keys[keyCode] & RELEASING_MASK) != 0){
				return true;
			}
			return false;
		}
		return false;
	}

	public float getScrollWheelAmountX(){
		return scrollWheelAmountX;
	}
	
	public float getScrollWheelAmountY(){
		return scrollWheelAmountY;
	}
	
	public boolean isMouseDown(int button){
		// A button never pressed has no map entry and reads as not down, not pressing and not
		// releasing.
		Byte b = mouse.get(new Integer(button));
		if(b != null){
			if((b & DOWN_MASK) != 0){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isMousePressing(int button){
		Byte b = mouse.get(new Integer(button));
		if(b != null){
			if((b & PRESSING_MASK) != 0){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean isMouseReleasing(int button){
		Byte b = mouse.get(new Integer(button));
		if(b != null){
			if((b & RELEASING_MASK) != 0){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public void moveMouse(final int x, final int y, final int modifiers){
		// At most one motion event is queued at a time, moved to the end of the queue; press,
		// move, release, move leaves press, release, move.
		purgeMouseMotionEvent();
		events.offer(new InEvent(InEvent.EV_MOUSE_MOVE, x, y, 0, modifiers));
		mouseMoved = true;
		mouseX = x;
		mouseY = y;
	}
	
	public void dragMouse(final int x, final int y, final int button, final int modifiers){
		purgeMouseMotionEvent();
		events.offer(new InEvent(InEvent.EV_MOUSE_DRAG, x, y, button, modifiers));
		mouseMoved = true;
		mouseX = x;
		mouseY = y;
	}
	
	private void purgeMouseMotionEvent() {
		final Iterator<InEvent> it = events.iterator();
		while(it.hasNext()){
			final InEvent next = it.next();
			if(next.isMouseMotionEvent()){
				it.remove();
				break;
			}
		}
	}

	public void mouseWheelMoved(float xAmount, float yAmount, final int modifiers){
		// Only one wheel event stays queued; the removed event is replaced below by one carrying
		// the running totals.
		final Iterator<InEvent> it = events.iterator();
		while(it.hasNext()){
			final InEvent ev = it.next();
			if(ev.isMouseWheelEvent()){
				it.remove();
				break;
			}
		}
		
		//the pending wheel event is replaced by one carrying the accumulated amounts
		scrollWheelAmountX += xAmount;
		scrollWheelAmountY += yAmount;
		// Amounts accumulate from the current totals; from zero, calls with y 1 and y 2 leave one
		// event with y 3.
		events.offer(new InEvent(InEvent.EV_MOUSE_WHEEL, scrollWheelAmountX, scrollWheelAmountY, -1, modifiers));
	}
	
	public void pressMouseButton(final int x, final int y, final int button, final int modifiers){
		events.offer(new InEvent(InEvent.EV_MOUSE_PRESS, x, y, button, modifiers));
		Byte b = mouse.get(new Integer(button));
		if(b == null){
			b = new Byte((byte)0);
		}
		// Pressing sets pressing and down while keeping any releasing bit from earlier in the same
		// snapshot.
		b = (byte) (b | PRESSING_MASK | DOWN_MASK);
		mouse.put(button, b);
	}
	
	public void releaseMouseButton(final int x, final int y, final int button, final int modifiers){
		events.offer(new InEvent(InEvent.EV_MOUSE_RELEASE, x, y, button, modifiers));
		Byte b = mouse.get(new Integer(button));
		if(b == null){
			b = new Byte((byte)0);
		}
		b = (byte) ((b | RELEASING_MASK) & ~DOWN_MASK);
		mouse.put(button, b);
	}
	
	public void mouseEntered(final int x, final int y, final int modifiers){
		events.offer(new InEvent(InEvent.EV_MOUSE_ENTERED, x, y, 0, modifiers));
		mouseInside = true;
	}
	
	public void mouseExited(final int x, final int y, final int modifiers){
		events.offer(new InEvent(InEvent.EV_MOUSE_EXITED, x, y, 0, modifiers));
		mouseInside = false;
	}
	
	/**
	 * Clears pressing and releasing in place, leaving down bits and queued events untouched.
	 */
	public void clearDerivativeStateImmediately(){
		for(int i = 0; i < maxKey; i++){
			keys[i] &= InState.DOWN_MASK;
		}
		for(Integer k : mouse.keySet()){
			// Replacing a value for an existing key is not a structural change, so iterating
			// keySet here throws no ConcurrentModificationException.
			mouse.put(k, (byte) (mouse.get(k) & InState.DOWN_MASK));
		}
	}

	public boolean getMouseMoved() {
		return mouseMoved;
	}

	public int getMouseX() {
		return mouseX;
	}

	public int getMouseY() {
		return mouseY;
	}
}
