/*
 * An abstract Swing panel that edits one value of a fixed type. Subclasses supply getValue,
 * setValue and the handling of their inner components; the base class holds the listener list, the
 * enabled state and a shared timer thread for colour flashes. Subclasses call fireActionEvents
 * when a value changes, which sends "Value Changed" to every listener unless doNotFireEvents is
 * set. flashThread runs a restore task after a delay, and each later flash only pushes that delay
 * further out.
 */
package owg.util.awt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class TypeEditor<T> extends JPanel {

	private static final long serialVersionUID = -8989708150059028721L;

	ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();
	
	/**
	 * When true, fireActionEvents returns at once, so no listener hears about changes.
	 */
	protected boolean doNotFireEvents = false;
	
	/**
	 * Once false, setEnabled does nothing, which freezes the editor in its current state.
	 */
	protected boolean editable = true;
	
	public final Class<T> type;
	
	protected TypeEditor(Class<T> type) {
		this.type = type;
		setLayout(new BorderLayout());
	}

	public abstract T getValue();
	
	public String getValueString() {
		T value = getValue();
		if (value == null) return "null";
		else return value.toString();
	}
	
	public abstract void setValue(T val);
	
	public void addActionListener(ActionListener e) {
		actionListeners.add(e);
	}
	
	public void removeActionListener(ActionListener e) {
		actionListeners.remove(e);
	}
	
	protected void fireActionEvents() {
		if (doNotFireEvents) return;
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_FIRST, "Value Changed");
		for (ActionListener a: actionListeners) a.actionPerformed(e);
	}
	
	private FlashThread flashThread;
	/**
	 * A positive ms starts a thread for the task or pushes an existing deadline to now + ms. ms =
	 * 0 is the thread's poll: once the deadline has passed, it queues the task on the event thread
	 * and clears the field, and the null return stops the thread. Example: a flash at t with 33 ms
	 * and another at t+20 move the restore to t+53.
	 */
	protected synchronized FlashThread flashThread(Runnable task, int ms) {
		if (ms == 0) {
			if (System.currentTimeMillis() > flashThread.ms) {
				SwingUtilities.invokeLater(task);
				flashThread = null;
			}
		}
		else if (flashThread == null) {
			flashThread = new FlashThread(task, ms);
		}
		else flashThread.ms(ms);
		return flashThread;
	}
	
	private class FlashThread extends Thread {
		long ms;
		Runnable task;
		FlashThread(Runnable task, int ms) {
			this.task = task;
			this.ms = System.currentTimeMillis() + ms;
			start();
		}
		@Override
		public void run() {
			boolean run = true;
			while (run) {
				long time = System.currentTimeMillis();
				// ms(0) leaves the deadline alone and returns 0, so the deadline test itself
				// happens inside the synchronized flashThread(task, 0).
				if (time > ms(0)) if (flashThread(task, 0) == null) run = false;
			}
		}
		synchronized int ms(int ms) {
			if (ms > 0) this.ms = System.currentTimeMillis() + ms;
			return ms;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// IMPLEMENT STUFF ///////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		setToolTipTextToSubComponents(text);
	}
	public abstract void setToolTipTextToSubComponents(String text);
	
	@Override
	public final void setEnabled(boolean en) {
		if (editable) {
			super.setEnabled(en);
			setSubComponentsEnabled(en);
		}
	}
	
	public abstract void setSubComponentsEnabled(boolean en);
	
	@SuppressWarnings("unchecked")
	public void setObjectValue(Object value) {
		// The cast is unchecked, so a value of the wrong type only fails later, inside the
		// subclass's setValue.
		setValue((T) value);
	}
	
	public void disableEditability() {
		// The panel is disabled first, because once editable is false setEnabled no longer has any
		// effect.
		setEnabled(false);
		editable = false;
	}
	
	public boolean shouldGrowHeight() { return false; }

	public T cast(Object object) {
		return type.cast(object);
	}
	
}
