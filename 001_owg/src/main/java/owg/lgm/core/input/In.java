/*
 * Front end for game input: it attaches an InStateManager to the window for key and mouse
 * callbacks, answers polling queries from the manager's current InState, and delivers queued
 * InEvents to listeners when processEvents is called. The constructor first adds a listener that
 * sets pointer visibility on enter and exit, then wires the state manager and a window listener
 * that tracks focus and can turn a close request into an Escape press. processEvents swaps the
 * accumulated events into a local queue and hands each event to every listener in list order.
 */
package owg.lgm.core.input;

import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.WindowAdapter;
import com.jogamp.newt.event.WindowEvent;
import com.jogamp.newt.opengl.GLWindow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class In{
	private final InStateManager stateman;
	public final GLWindow frame;
	private final ArrayList<InListener> inputEventListeners = new ArrayList<InListener>();
	/**
	 * Index of the listener being dispatched; processEvents advances it and
	 * removeInputEventListener adjusts it.
	 */
	private int iterator;
	/**
	 * Volatile because window focus callbacks may run on a different thread from the code that
	 * reads it.
	 */
	private volatile boolean gameFocused;
	public In(GLWindow frame, boolean initialFocus, boolean showCursor,
			boolean treatCloseAsEscape) {
		this.frame = frame;
		this.gameFocused = initialFocus;
		// Added before the state manager exists, so it sits first in the list and sees each event
		// before listeners added later.
		addInputEventListener(new InListener(){
			@Override
			public void handle(InEvent e) {
				// Dispatch must happen outside the state manager's swap lock.
				assert !Thread.holdsLock(In.this.stateman.swapLock); 
				if(e.eventType == InEvent.EV_MOUSE_ENTERED){
					frame.setPointerVisible(showCursor);
				}else if(e.eventType == InEvent.EV_MOUSE_EXITED){
					// Leaving the window always shows the pointer again, whatever showCursor says.
					frame.setPointerVisible(true);
				}
			}
		});
		stateman = new InStateManager(this);
		frame.addKeyListener(stateman);
		frame.addMouseListener(stateman);
		frame.addWindowListener(new WindowAdapter(){
			public void windowDestroyNotify(WindowEvent e){
				if(treatCloseAsEscape){
					// Synthesizes an Escape press with the current modifiers, so a close request
					// reaches the game through the same path as a real Escape key.
					In.this.stateman.keyPressed(KeyEvent.create(KeyEvent.EVENT_KEY_PRESSED, e.getSource(), e.getWhen(), 
						In.this.stateman.currentIOState.getModifiers(), KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE, '\n'));
				}
			}
			public void windowGainedFocus(WindowEvent e){
				gameFocused = true;
			}
			public void windowLostFocus(WindowEvent e){
				gameFocused = false;
			}
		});
	}

	public void addInputEventListener(InListener l) {
		inputEventListeners.add(l);	
	}
	
	//listeners stay referenced here until they are removed explicitly
	public void removeInputEventListener(InListener l) {
		int i = inputEventListeners.indexOf(l);
		if(i == -1){
			// A missing listener only prints a stack trace; no exception is thrown.
			new Throwable("Warning: Attempting to remove nonexisting input event listener " + l).printStackTrace();
		}else{
			// Removing at or before the current dispatch index shifts later listeners down one.
			// Decrementing keeps the next one from being skipped: dispatching index 2 and removing
			// index 1 sets iterator to 1, and the loop's increment then reaches the former index
			// 3.
			if(i <= iterator){
				iterator--;
			}
			inputEventListeners.remove(i);
		}
	}
	
	public boolean checkKeyDirect(short key){
		return stateman.checkKeyDirect(key);
	}
	
	public boolean checkKey(int key){
		// Pressing and releasing flags last a single snapshot, because InState.transfer carries
		// only the down bit into the next state.
		return stateman.currentIOState.isKeyDown(key);
	}
	
	public boolean checkKeyPressed(int key){
		return stateman.currentIOState.isKeyPressing(key);
	}
	
	public boolean checkKeyReleased(int key){
		return stateman.currentIOState.isKeyReleasing(key);
	}
	
	public boolean checkMouse(int button){
		return stateman.currentIOState.isMouseDown(button);
	}
	
	public boolean checkMousePressed(int button){
		return stateman.currentIOState.isMousePressing(button);
	}
	
	public boolean checkMouseReleased(int button){
		return stateman.currentIOState.isMouseReleasing(button);
	}
	
	public double getScrollWheelAmountX() {
		return stateman.currentIOState.getScrollWheelAmountX();
	}
	
	public double getScrollWheelAmountY() {
		return stateman.currentIOState.getScrollWheelAmountY();
	}
	
	public void processEvents(){
		processEvents(inputEventListeners);
	}
	
	public void processEvents(List<InListener> listeners){
        // A fresh queue per call, filled by the swap from everything recorded since the previous
        // call.
        Queue<InEvent> events = new LinkedList<InEvent>();
        stateman.swap(events);
        while(!events.isEmpty()){
        	InEvent evt = events.poll();
        	//iterated through the field {@code iterator} so that removeInputEventListener can adjust it during dispatch
        	for(iterator = 0; iterator < listeners.size(); iterator++){
        		InListener l = listeners.get(iterator);
        		l.handle(evt);
        	}
        }
	}
	
	public boolean isGameFocused() {
		return gameFocused;
	}
	
	public boolean isMouseInside() {
		return stateman.currentIOState.isMouseInside();
	}

	public boolean mouseMoved() {
		return stateman.currentIOState.getMouseMoved();
	}

	public int mouseX() {
		return stateman.currentIOState.getMouseX();
	}

	public int mouseY() {
		return stateman.currentIOState.getMouseY();
	}
	
	/**
	 * Uses the same numbering as the button mapping in DialogManager: 1 left, 2 middle, 3 right.
	 */
	public String getMouseButtonName(int button){
		if(button == 1){
			return "Left";
		}else if(button == 2){
			return "Middle";
		}else if(button == 3){
			return "Right";
		}else{
			return "Unknown";	
		}
	}
	
	public void waitUntilKey(int stepSize, int timeout, short... keys){
		stateman.waitUntilKey(stepSize, timeout, keys);
	}
}
