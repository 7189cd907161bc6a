/*
 * Shows an UpscalingJFrame at scale 1.5 and 2 with a menu bar, two buttons and a red panel side by
 * side, then checks the screen with a Robot. onScreen maps a point of a component to where the
 * scaled frame shows it; the test uses it both to sample pixels of the red panel and to click the
 * right button.
 */
package owg.util.awt.scalingframe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** A scaled UpscalingJFrame (with a menu bar, like the editor's) shows all its content upscaled and a real click at the scaled position reaches that component. Needs a display (xvfb). */
class UpscalingJFrameTest {
	@ParameterizedTest
	@ValueSource(doubles = { 1.5, 2 })
	void contentIsUpscaledAndClicksReachTheComponentUnderThePointer(double scale) throws Exception {
		List<String> clicks = new ArrayList<>();
		UpscalingJFrame[] f = new UpscalingJFrame[1];
		Component[] parts = new Component[3];
		SwingUtilities.invokeAndWait(() -> {
			f[0] = new UpscalingJFrame("test", scale, false);
			// Foxboy15x is offered; at 1.5 the frame is expected to pick it, at 2 the
			// DefaultUpscaler.
			f[0].addUpscaler(new Foxboy15x());
			f[0].setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			JMenuBar mb = new JMenuBar();
			mb.add(new JMenu("File"));
			f[0].setJMenuBar(mb);
			// One row of three equal cells: left, right, red.
			JPanel p = new JPanel(new GridLayout(1, 3));
			for (String name : new String[] { "left", "right" }) {
				JButton b = new JButton(name);
				b.addActionListener(e -> clicks.add(name));
				p.add(b);
			}
			JPanel red = new JPanel();
			red.setBackground(Color.RED);
			p.add(red);
			for (int i = 0; i < 3; i++)
				parts[i] = p.getComponent(i);
			f[0].add(p);
			f[0].setBounds(0, 0, 360, 120);
			f[0].setVisible(true);
		});
		try {
			assertEquals(scale == 1.5 ? Foxboy15x.class : DefaultUpscaler.class, f[0].state.getUpscaler().getClass());
			Robot robot = new Robot();
			robot.setAutoDelay(20);
			robot.waitForIdle();
			Point redCenter = onScreen(f[0], parts[2], scale, 0.5);
			// Polls up to 2.5 s for the scaled red panel to be painted before asserting.
			for (int i = 0; i < 50 && !Color.RED.equals(robot.getPixelColor(redCenter.x, redCenter.y)); i++)
				Thread.sleep(50);
			assertEquals(Color.RED, robot.getPixelColor(redCenter.x, redCenter.y));
			// A point at 97% of the panel's height must be red as well, so the content reaches
			// down to its scaled bottom.
			Point redBottom = onScreen(f[0], parts[2], scale, 0.97);
			assertEquals(Color.RED, robot.getPixelColor(redBottom.x, redBottom.y));

			Point right = onScreen(f[0], parts[1], scale, 0.5);
			robot.mouseMove(right.x, right.y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			// An empty invokeAndWait runs after the queued click events, so the action listener
			// has run.
			SwingUtilities.invokeAndWait(() -> {});
			// Only the right button may have fired.
			assertEquals(List.of("right"), clicks);
		} finally {
			SwingUtilities.invokeAndWait(f[0]::dispose);
		}
	}

	/** Where the point of c at half its width and {@code fy} of its height appears on screen once the frame is upscaled about its insets. */
	private static Point onScreen(UpscalingJFrame f, Component c, double scale, double fy) throws Exception {
		Point[] r = new Point[1];
		SwingUtilities.invokeAndWait(() -> {
			Insets in = f.getInsets();
			// The point of c in frame coordinates, which include the insets.
			Point l = SwingUtilities.convertPoint(c, c.getWidth() / 2, (int) (c.getHeight() * fy), f);
			Point o = f.getLocationOnScreen();
			// Only the part past the insets is scaled: with left inset 8, frame x 68 and scale 2,
			// the screen x is o.x + 8 + 120.
			r[0] = new Point(o.x + in.left + (int) ((l.x - in.left) * scale), o.y + in.top + (int) ((l.y - in.top) * scale));
		});
		return r[0];
	}
}
