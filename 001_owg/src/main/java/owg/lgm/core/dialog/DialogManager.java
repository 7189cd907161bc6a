/*
 * Runs a modal loop that draws the frame manager's frames over the room image and feeds them
 * translated input until no frame is visible or the game is closing. The constructor sizes the
 * frame manager to the drawing surface and registers for resize notices, which keep it in step
 * through resized; destroy unregisters. handle turns each InEvent into a key, mouse or wheel event
 * for the frame manager. Each pass of runLoop renders, then dispatches pending input to this
 * manager alone, then sleeps so a pass takes at least 16 ms.
 */
package owg.lgm.core.dialog;

import java.util.Collections;
import java.util.Iterator;

import owg.lgm.core.Game;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.core.room.ResizeListener;
import owg.util.Calc;
import owg.util.opengl.EGL;
import owg.waark.WFrame;
import owg.waark.WFrameManager;
import owg.waark.inputevent.WKeyEvent;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.inputevent.WMouseWheelEvent;

public class DialogManager implements InListener, ResizeListener{
	public final Game game;
	public final WFrameManager man;
	
	public DialogManager(Game game){
		this.game = game;
		man = new WFrameManager(game.frame.getSurfaceWidth(), game.frame.getSurfaceHeight());
		game.roomManager.addResizeListener(this);
	}
	
	public void render(EGL<?> egl){
		// The room image is drawn first so that frames rendered afterwards appear on top of it.
		game.roomManager.renderToScreen(Game.game.roomManager.renderFBOTask, false);
		// Framebuffer state is saved and restored around the frame rendering, so switching to the
		// default framebuffer does not carry over into later room rendering.
		egl.pushAttribs(EGL.EGL_FRAMEBUFFER_BIT);
			egl.disableFramebuffer();
			man.renderFrames(egl);
		egl.popAttribs();
		game.frame.swapBuffers();
	}
	
	public void destroy(){
		game.roomManager.removeResizeListener(this);
		//clear saved-up timings so that the next frame doesn't compensate for them
		game.roomManager.resetAnimatorTimings();
	}
	
	@Override
	public void handle(InEvent e){
		if(e.isKeyEvent()){
			WKeyEvent.Type type = null;
			// EV_KEY_DOWN events, which InState queues for every held key on each transfer, match
			// neither branch and are dropped.
			if(e.eventType == InEvent.EV_KEY_PRESS){
				type = WKeyEvent.Type.PRESS;
			}else if(e.eventType == InEvent.EV_KEY_RELEASE){
				type = WKeyEvent.Type.RELEASE;
			}
			if(type != null){
				man.processKeyEvent(new WKeyEvent(e.isControlDown(), e.isAltDown(), 
							e.isShiftDown(), type, e.code, e.keyChar, WKeyEvent.newtTranslator));
			}
		}else if(e.isMouseButtonEvent() || e.isMouseMotionEvent()){
			WMouseEvent.Type type = null;
			WMouseEvent.Button button = null;
			// EV_MOUSE_DOWN held-button events get no type here and are dropped below.
			if(e.eventType == InEvent.EV_MOUSE_PRESS){
				type = WMouseEvent.Type.PRESS;
			}else if(e.eventType == InEvent.EV_MOUSE_RELEASE){
				type = WMouseEvent.Type.RELEASE;
			}else if(e.eventType == InEvent.EV_MOUSE_MOVE){
				type = WMouseEvent.Type.MOVE;
			}else if(e.eventType == InEvent.EV_MOUSE_DRAG){
				type = WMouseEvent.Type.DRAG;
			}
			//button codes: 1 = left, 2 = middle, 3 = right
			if(e.code == 1){
				button = WMouseEvent.Button.LEFT;
			}else if(e.code == 2){
				button = WMouseEvent.Button.MIDDLE;
			}else if (e.code == 3){
				button = WMouseEvent.Button.RIGHT;
			}
			if(type != null){ //TODO: handle unknown button for both press and release
				man.processMouseEvent(new WMouseEvent(e.isControlDown(), e.isAltDown(), 
						e.isShiftDown(), (int)e.mouseX, (int)e.mouseY, type, button));
			}
		}else if(e.isMouseWheelEvent()){
			//wheel events carry the vertical amount in mouseY
			int unitsToScroll = (int) (e.mouseY * 32);
			// Amounts under 1/32 truncate to zero and are skipped; for example mouseY 0.5 gives 16
			// units. The position comes from the current input state, since a wheel event's
			// coordinates hold scroll amounts.
			if(unitsToScroll != 0){
				man.processMouseWheelEvent(new WMouseWheelEvent(e.isControlDown(), e.isAltDown(), 
						e.isShiftDown(), game.in.mouseX(), game.in.mouseY(), 
						game.in.mouseX(), game.in.mouseY(), unitsToScroll));
			}
		}
	}
	
	@Override
	public void resized(int w, int h){
		man.setSize(w, h);
	}
	
	/** only returns if no frame is visible, or if the game quits */
	public void runLoop(){
		// Frame visibility is checked before each pass, so closing the last frame ends the loop on
		// the next pass.
		while(!Game.game.frameClosing){
			boolean hasVisibleFrame = false;
			for(WFrame f : man.getFrames()){
				if(f.isVisible()){
					hasVisibleFrame = true;
					break;
				}
			}
			if(!hasVisibleFrame){
				return;
			}
			long t0 = System.currentTimeMillis();
			render(Game.game.roomManager.getEGL());
			// Only this manager is passed as listener, so the game's own listeners receive no
			// events while the dialog loop runs.
			Game.game.in.processEvents(Collections.singletonList((InListener)this));
			long t1 = System.currentTimeMillis();
			// Pads each pass to 16 ms; a pass that took 5 ms sleeps for 11.
			if(t1 < (t0+16)){
				Calc.forceSleep((t0+16)-t1);
			}
		}
	}
}
