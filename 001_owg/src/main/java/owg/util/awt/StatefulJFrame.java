/*
 * A JFrame that registers itself as its own component and window listener, so moves, resizes,
 * showing and de-iconifying refresh two public fields: isFullscreen, set while any maximize bit is
 * on, and windowedBounds, the bounds last seen in the normal state.
 */
package owg.util.awt;

import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**
 * A frame that keeps track of its own window state, allowing it to remember previous states, such as fullscreen and
 * windowed bounds.
 */
@SuppressWarnings( "serial" )
public class StatefulJFrame extends JFrame implements ComponentListener, WindowListener {
	private static final boolean DEBUG = false;
	private static final long serialVersionUID = -2107614452602271181L;
	/**
	 * Null until updateState first runs with the frame neither maximized nor iconified.
	 */
	public Rectangle windowedBounds = null;
	public boolean isFullscreen = false;

	public StatefulJFrame(final String name) {
		super(name);
		addComponentListener(this);
		addWindowListener(this);
	}

	public boolean isFullscreen() {
		return isFullscreen;
	}

	public boolean isIconified() {
		final int es = getExtendedState();
		if ((es & JFrame.ICONIFIED) != 0) { return true; }
		return false;
	}

	public Rectangle getWindowedBounds() {
		return windowedBounds;
	}

	private void updateState() {
		// While iconified, both fields keep their values.
		if (!isIconified()) {
			final int es = getExtendedState();
			// Masking with 6 (MAXIMIZED_BOTH | MAXIMIZED_HORIZ) matches horizontal (2), vertical
			// (4) or both; e.g. state 4 sets isFullscreen and leaves windowedBounds untouched.
			if ((es & (JFrame.MAXIMIZED_BOTH | JFrame.MAXIMIZED_HORIZ)) != 0) {
				isFullscreen = true;
			} else {
				windowedBounds = getBounds();
				isFullscreen = false;
			}
		}
	}

	@Override
	public void componentHidden(final ComponentEvent e) {}

	@Override
	public void componentMoved(final ComponentEvent e) {
		updateState();
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		updateState();
	}

	@Override
	public void componentShown(final ComponentEvent e) {
		updateState();
	}

	@Override
	public void windowActivated(final WindowEvent e) {}

	@Override
	public void windowClosed(final WindowEvent e) {}

	@Override
	public void windowClosing(final WindowEvent e) {}

	@Override
	public void windowDeactivated(final WindowEvent e) {}

	@Override
	public void windowDeiconified(final WindowEvent e) {
		updateState();
	}

	@Override
	public void windowIconified(final WindowEvent e) {}

	@Override
	public void windowOpened(final WindowEvent e) {}

}
