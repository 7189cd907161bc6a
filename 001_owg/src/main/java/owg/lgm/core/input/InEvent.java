/*
 * Immutable input record holding a type code, key or button code, character, position and modifier
 * mask. Types 0 to 5 form press/release and enter/exit pairs, and getInverseType pairs each even
 * code with the odd code after it. Types 6 and 7 are held-state events that InState emits on each
 * transfer; 8 and 9 are motion and 10 is the wheel. Key events carry position -1, -1; mouse events
 * carry a zero character.
 */
package owg.lgm.core.input;

import com.jogamp.newt.event.InputEvent;

public class InEvent {
	/**
	 * Indexed by type code, so the order must match the numeric constants below.
	 */
	private static final String[] EVENT_TYPE_NAMES = new String[]{
		"EV_KEY_PRESS", "EV_KEY_RELEASE",
		"EV_MOUSE_PRESS", "EV_MOUSE_RELEASE",
		"EV_MOUSE_ENTERED", "EV_MOUSE_EXITED",
		"EV_KEY_DOWN", "EV_MOUSE_DOWN",
		"EV_MOUSE_MOVE", "EV_MOUSE_DRAG",
		"EV_MOUSE_WHEEL"
	};
	
	public static final byte EV_KEY_PRESS = (byte) 0;
	public static final byte EV_KEY_RELEASE = (byte) 1;
	public static final byte EV_MOUSE_PRESS = (byte) 2;
	public static final byte EV_MOUSE_RELEASE = (byte) 3;
	public static final byte EV_MOUSE_ENTERED = (byte) 4;
	public static final byte EV_MOUSE_EXITED = (byte) 5;
	
	public static final byte EV_KEY_DOWN = (byte) 6;
	public static final byte EV_MOUSE_DOWN = (byte) 7;
	
	public static final byte EV_MOUSE_MOVE = (byte) 8;
	public static final byte EV_MOUSE_DRAG = (byte) 9;
	
	public static final byte EV_MOUSE_WHEEL = (byte) 10;
	
	public final char keyChar;
	public final float mouseX, mouseY;
	public final byte eventType;
	public final int code;
	/**
	 * Tested against the NEWT InputEvent CTRL, ALT and SHIFT masks.
	 */
	public final int modifiers; //bitmask
	
	/**
	 * Maps 2 to 3 and 5 to 4; codes 6 and above have no inverse and give -1.
	 */
	public static int getInverseType(int eventType){
		if(eventType < 6){
			if((eventType % 2) == 0){
				return eventType+1;
			}else{
				return eventType-1;
			}
		}else{
			return -1;
		}
	}
	
	public InEvent(final byte eventType, final int keyCode, final char keyChar, final int modifiers){this(eventType, -1, -1, keyCode, keyChar, modifiers);}
	public InEvent(final byte eventType, final float mouseX, final float mouseY, final int code, final int modifiers){this(eventType, mouseX, mouseY, code, (char)0, modifiers);}
	/**
	 * Wheel events reuse mouseX and mouseY for the scroll amounts instead of a position.
	 */
	protected InEvent(final byte eventType, final float mouseX, final float mouseY, final int code, final char keyChar, final int modifiers) {
		this.eventType = eventType;
		this.code = code;
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		this.keyChar = keyChar;
		this.modifiers = modifiers;
	}
	
	public boolean isKeyEvent(){
		return (eventType == EV_KEY_PRESS || eventType == EV_KEY_RELEASE || eventType == EV_KEY_DOWN);
	}
	
	public boolean isMouseMotionEvent(){
		return (eventType == EV_MOUSE_MOVE || eventType == EV_MOUSE_DRAG);
	}
	
	public boolean isMouseWheelEvent(){
		return eventType == EV_MOUSE_WHEEL;
	}
	
	public boolean isMouseButtonEvent(){
		return (eventType == EV_MOUSE_PRESS || eventType == EV_MOUSE_RELEASE || eventType == EV_MOUSE_DOWN);
	}
	
	public boolean isMouseContainmentEvent(){
		return (eventType == EV_MOUSE_ENTERED || eventType == EV_MOUSE_EXITED);
	}
	
	public boolean isControlDown(){
		if((modifiers & InputEvent.CTRL_MASK) != 0){
			return true;
		}
		return false;
	}
	
	public boolean isAltDown(){
		if((modifiers & InputEvent.ALT_MASK) != 0){
			return true;
		}
		return false;
	}
	
	public boolean isShiftDown(){
		if((modifiers & InputEvent.SHIFT_MASK) != 0){
			return true;
		}
		return false;
	}
	
	public boolean isInverse(InEvent other){
		// True for an opposite pair with the same code, for example a key press and key release of
		// code 65.
		if(getInverseType(other.eventType) == this.eventType && this.code == other.code){
			return true;
		}
		return false;
	}
	
	public String getEventTypeName(){
		// A type outside 0 to 10 throws ArrayIndexOutOfBoundsException.
		return EVENT_TYPE_NAMES[eventType];
	}
}
