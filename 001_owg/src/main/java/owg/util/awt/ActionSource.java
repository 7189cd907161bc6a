package owg.util.awt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import owg.util.data.ExternalStore;

public interface ActionSource {
	/**
	 * An external ActionListener store to allow easy entry using the default keyword.
	 */
	public static ExternalStore<ActionSource, ArrayList<ActionListener>> actionListeners = new ExternalStore<ActionSource, ArrayList<ActionListener>>(
			ActionSource.class, () -> new ArrayList<ActionListener>());

	/**
	 * This method fires an ActionEvent with the given modifiers.
	 */
	public default void fireEvents(final int modifiers) {
		final ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				"Action: " + getClass().getSimpleName(), System.currentTimeMillis(), modifiers);
		// Listeners run synchronously in registration order, and all of them receive the same
		// event object.
		for (final ActionListener l : actionListeners.get(this)) {
			l.actionPerformed(e);
		}
	}

	/**
	 * Add an ActionListener.
	 */
	public default void addActionListener(final ActionListener l) {
		// Duplicates are allowed, so a listener added twice is called twice. Removal drops only
		// the first occurrence.
		actionListeners.get(this).add(l);
	}

	/**
	 * Remove an ActionListener.
	 *
	 * @return True if the given ActionListener was previously registered as a listener.
	 */
	public default boolean removeActionListener(final ActionListener l) {
		return actionListeners.get(this).remove(l);
	}
}
