/*
 * Replaces mouse and mouse-wheel events aimed at registered windows with copies whose component
 * coordinates are mapped from the scaled on-screen image back into unscaled back-buffer space.
 * Components therefore receive positions that match their own layout. Windows are registered
 * through addWindow; all other events pass through unchanged.
 */
package owg.util.awt.scalingframe;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class ScalingEventQueue extends EventQueue {
	
	/**
	 * Weak keys and weakly referenced states mean registration alone keeps neither a window nor
	 * its state alive; once a state is collected, transform does nothing.
	 */
	protected WeakHashMap<Window, WeakReference<OffScreenRenderState>> states = new WeakHashMap<>(); 
	
	@Override
	protected void dispatchEvent(AWTEvent event) {
		// MouseWheelEvent extends MouseEvent, so it must be tested first to keep its wheel fields.
		if (event instanceof MouseWheelEvent)
			event = convert((MouseWheelEvent)event);
		else if (event instanceof MouseEvent)
			event = convert((MouseEvent)event);
	
		super.dispatchEvent(event);
	}
	protected MouseWheelEvent convert(MouseWheelEvent e) {
		Window frame = getWindow(e.getComponent());
		if (!states.containsKey(frame)) return e;
		
		Point p = e.getPoint();
		transform(frame, p);
		
		// Only x and y change; screen coordinates, modifiers and wheel data are copied as they
		// are.
		return new MouseWheelEvent((Component)e.getSource(), e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y, e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getScrollType(), e.getScrollAmount(), e.getWheelRotation(), e.getPreciseWheelRotation());
	}
	protected MouseEvent convert(MouseEvent e) {
		Window frame = getWindow(e.getComponent());
		if (!states.containsKey(frame)) return e;
		
		Point p = e.getPoint();
		transform(frame, p);
		
		return new MouseEvent((Component)e.getSource(), e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y, e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
	}
	
	/**
	 * Walks up the parent chain to the enclosing Window, or returns null if there is none.
	 */
	protected Window getWindow(Component component) {
		if (component == null) return null;
		if (component instanceof Window) return (Window) component;
		return getWindow(component.getParent()); 
	}
	/**
	 * Inverse of DefaultUpscaler's transform: subtract the insets, divide by the scale, then add
	 * the insets back. With a left inset of 8 and scale 2, x = 109 gives 101 / 2 = 50.5, which the
	 * compound assignment truncates to 50, giving 58.
	 */
	public void transform(Component context, Point p) {
		Window frame = getWindow(context);
		if (frame == null) return;
		
		WeakReference<OffScreenRenderState> ref = states.get(frame);
		if (ref == null) return;
		
		OffScreenRenderState state = ref.get();
		if (state == null) return;
		
		Insets in = frame.getInsets();
		p.x -= in.left;
		p.y -= in.top;
		p.x  /= state.getScale();
		p.y /= state.getScale();
		p.x += in.left;
		p.y += in.top;
	}
	/**
	 * Stores the frame's state weakly.
	 */
	public void addWindow(UpscalingJFrame frame) {
		states.put(frame, new WeakReference<>(frame.state));
	}

}
