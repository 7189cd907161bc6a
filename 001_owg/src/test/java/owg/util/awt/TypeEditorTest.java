/*
 * Drives two editors on the Swing event thread: a StringFormattedEditor for V2D is typed into with
 * a real Robot keyboard, and an EnumEditor is changed through its combo box. Objects built on the
 * event thread are handed out through one-element arrays, and assertions run inside invokeAndWait
 * so they see the state after the queued events.
 */
package owg.util.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.FlowLayout;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import owg.util.euclidian.V2D;

/** TypeEditors take the user's input, report it to their listeners, and refuse malformed input. Needs a display (xvfb). */
class TypeEditorTest {
	/**
	 * Constants for the EnumEditor test.
	 */
	enum Mode { DRAW, ERASE, FILL }

	@Test
	void stringFormattedEditorParsesTypedTextAndRefusesMalformedText() throws Exception {
		List<Object> events = new ArrayList<>();
		// One-element arrays let the invokeAndWait lambdas hand their objects back to the test
		// thread.
		JFrame[] f = new JFrame[1];
		@SuppressWarnings("unchecked")
		StringFormattedEditor<V2D>[] ed = new StringFormattedEditor[1];
		JFormattedTextField[] field = new JFormattedTextField[1];
		SwingUtilities.invokeAndWait(() -> {
			ed[0] = new StringFormattedEditor<>(new V2D(1, 2));
			ed[0].addActionListener(e -> events.add(ed[0].getValue()));
			// The editor's first child is its formatted text field.
			field[0] = (JFormattedTextField) ed[0].getComponent(0);
			f[0] = new JFrame("editor");
			f[0].setLayout(new FlowLayout());
			f[0].add(ed[0]);
			// A second focusable component gives Tab somewhere to move focus.
			f[0].add(new JButton("next"));
			f[0].pack();
			f[0].setVisible(true);
		});
		try {
			Robot robot = new Robot();
			robot.setAutoDelay(10);
			robot.waitForIdle();
			SwingUtilities.invokeAndWait(() -> field[0].requestFocusInWindow());
			// Waits up to 2.5 s (50 x 50 ms) for focus, since the Robot's keys go to the focus
			// owner.
			for (int i = 0; i < 50 && !field[0].isFocusOwner(); i++)
				Thread.sleep(50);

			// Enter commits "3.5, -4", parsed as V2D(3.5, -4) and reported once.
			type(robot, field[0], "3.5, -4\n");
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(new V2D(3.5, -4), ed[0].getValue());
				assertEquals(List.of(new V2D(3.5, -4)), events);
			});

			// A single number is malformed, so Enter must not commit it.
			type(robot, field[0], "7\n");
			// Tab leaves the field with unparsable text; the field goes back to the last valid
			// value, so its text parses to (3.5, -4) and no second event fires.
			type(robot, field[0], "1, two\t");
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(new V2D(3.5, -4), ed[0].getValue());
				assertEquals(new V2D(3.5, -4), new V2D(field[0].getText()));
				assertEquals(1, events.size());
			});
		} finally {
			SwingUtilities.invokeAndWait(f[0]::dispose);
		}
	}

	@Test
	void enumEditorTakesTheChosenConstantAndRefusesNull() throws Exception {
		List<Mode> events = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			EnumEditor<Mode> ed = new EnumEditor<>(Mode.DRAW);
			ed.addActionListener(e -> events.add(ed.getValue()));
			// Choosing an item in the box sets the value and notifies the listener at once.
			ed.box.setSelectedItem(Mode.FILL);
			assertEquals(Mode.FILL, ed.getValue());
			assertEquals(List.of(Mode.FILL), events);

			// null is refused with IllegalArgumentException and the value stays FILL.
			assertThrows(IllegalArgumentException.class, () -> ed.setValue(null));
			assertEquals(Mode.FILL, ed.getValue());
		});
	}

	/** Replaces the field's text by typing s on the keyboard; '\n' is Enter and '\t' is Tab (leaving the field). */
	private static void type(Robot robot, JFormattedTextField field, String s) throws Exception {
		// Selecting all first makes the typed text replace the old content.
		SwingUtilities.invokeAndWait(field::selectAll);
		for (char c : s.toCharArray()) {
			int key = c == '\n' ? KeyEvent.VK_ENTER : c == '\t' ? KeyEvent.VK_TAB : KeyEvent.getExtendedKeyCodeForChar(c);
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		// Lets the typed events reach the field before the caller asserts.
		robot.waitForIdle();
	}
}
