package owg.util.editor2d;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Gives the focus to a component when it is shown, e.g. to a text field inside a JOptionPane. It removes itself
 * after the first time.
 */
public class RequestFocusListener implements AncestorListener {
	@Override
	public void ancestorAdded(AncestorEvent e) {
		JComponent component = e.getComponent();
		component.requestFocusInWindow();
		// Removing the listener after the first call stops later re-showings of the component from
		// taking the focus again.
		component.removeAncestorListener(this);
	}
	
	@Override
	public void ancestorRemoved(AncestorEvent e) {}
	
	@Override
	public void ancestorMoved(AncestorEvent e) {}
}
