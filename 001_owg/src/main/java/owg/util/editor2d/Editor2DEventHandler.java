/*
 * Forwards mouse events from the editor's main panel, and key events from the whole application,
 * to the editor's queue. It also converts the current pointer position into world coordinates,
 * with optional grid snapping. The constructor registers each listener and destroy removes the
 * same set, so a handler should be destroyed before it is dropped. The pointer position is cached
 * in one vector that updateMouse refreshes; callers get copies, while correctToGrid changes the
 * vector it is given.
 */
package owg.util.editor2d;

import java.awt.AWTEvent;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import owg.util.euclidian.V2D;

public class Editor2DEventHandler implements AWTEventListener, MouseListener, MouseMotionListener, MouseWheelListener{

	public final Editor2D editor;


	/**
	 * World-space pointer position from the last updateMouse call, never handed out directly.
	 */
	private V2D mouse = new V2D();

	public Editor2DEventHandler(Editor2D edtr){
		editor = edtr;
		edtr.mainPanel.addMouseListener(this);
		edtr.mainPanel.addMouseWheelListener(this);
		edtr.mainPanel.addMouseMotionListener(this);
		// This global listener receives key events for every window of the application, not only
		// for this panel.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
	}

	public void destroy(){
		editor.mainPanel.removeMouseListener(this);
		editor.mainPanel.removeMouseWheelListener(this);
		editor.mainPanel.removeMouseMotionListener(this);
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	}

	@Override
	public void eventDispatched(AWTEvent event) {
        // The cast holds because the listener is registered only with KEY_EVENT_MASK.
        KeyEvent evt = (KeyEvent) event;
        // Key events aimed at text fields and combo boxes are left to those components
        if (evt.getSource() instanceof JTextComponent || evt.getSource() instanceof JComboBox){
        	return;
        }
        editor.enqueue(evt);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		editor.enqueue(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		editor.enqueue(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {

		editor.enqueue(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		editor.enqueue(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		editor.enqueue(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		editor.enqueue(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		editor.enqueue(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		editor.enqueue(e);
	}

	public void updateMouse(){
		Point p = MouseInfo.getPointerInfo().getLocation();
		// Subtracting the panel's screen origin makes the point panel-relative before the camera
		// maps it to world space; getLocationOnScreen requires the panel to be showing.
		Point panelOnScreen = editor.mainPanel.getLocationOnScreen();
		p.x -= panelOnScreen.x;
		p.y -= panelOnScreen.y;
		mouse.set(editor.camera.winToWorld(p.x, p.y));
	}

	public V2D getMousePosition(boolean autoUpdate){
		if (autoUpdate)
			updateMouse();
		// Returns a copy, so snapping the result cannot alter the cached position.
		return mouse.clone();
	}

	public V2D getSnappedMouse(boolean autoUpdate){
		return correctToGrid(getMousePosition(autoUpdate));
	}

	public V2D correctToGrid(V2D position){
		return correctToGrid(position, editor.settings.nwSnap.get());
	}

	/**
	 * Edits position in place and returns it: grid snapping runs first and integer flooring
	 * second, and a snap size of zero or less leaves that axis unsnapped.
	 */
	public V2D correctToGrid(V2D position, boolean nwSnap){
		if (editor.settings.snapEnabled.get()){
			int snap = editor.settings.snapWidth.get();
			if (snap > 0)
				position.p[0] = correctToGrid(position.p[0], snap, nwSnap);
			snap = editor.settings.snapHeight.get();
			if (snap > 0)
				position.p[1] = correctToGrid(position.p[1], snap, nwSnap);
		}
		if (editor.settings.snapInteger.get()){
			position.p[0] = Math.floor(position.p[0]);
			position.p[1] = Math.floor(position.p[1]);
		}
		return position;
	}

	/**
	 * With value 13 and grid 8, rounding down gives floor(1.625)*8 = 8, otherwise round(1.625)*8 =
	 * 16; floor goes toward minus infinity, so -3 becomes -8.
	 */
	public double correctToGrid(double value, int grid, boolean roundDown){
		if (roundDown)
			return Math.floor(value / grid) * grid;
		else
			return Math.round(value / grid) * grid;
	}

}
