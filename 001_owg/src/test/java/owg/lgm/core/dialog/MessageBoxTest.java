/*
 * Drives a message box end to end: an entity added on the GL thread calls show_message_ext from
 * its step, the test finds the box's button panel by reflection, then moves and clicks the real
 * mouse on the second button. The entity stores the answer and then counts the steps that follow
 * it, so the test checks both the returned index and that the room keeps stepping.
 */
package owg.lgm.core.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.jogamp.nativewindow.util.Point;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.GameTestSupport;
import owg.lgm.core.Monster;
import owg.lgm.core.room.RoomManager;
import owg.waark.WContainer;
import owg.waark.WFrame;
import owg.waark.geom.WRectangle;

/** The message box job: a step of the running game shows a two-button box; a real click on the second one answers it. */
public class MessageBoxTest {
	@Test
	public void clickOnTheSecondButtonAnswersTwoAndTheRoomGoesOn() throws Exception {
		Game game = GameTestSupport.start();
		// Screen origin of the game window; the button bounds are in canvas coordinates and are
		// offset by it.
		Point origin = game.frame.getLocationOnScreen(null);
		AtomicInteger answer = new AtomicInteger();
		AtomicInteger stepsAfter = new AtomicInteger();
		GameTestSupport.onGLThread(() -> new Entity(0, 0, 0, false, false, false, null, null) {
			@Override
			public void stepImpl() {
				// The first step shows the box; once answer is nonzero, every later step only
				// counts.
				if (answer.get() == 0)
					answer.set(Monster.show_message_ext("Save the game?", "Yes", "No", ""));
				else
					stepsAfter.incrementAndGet();
			}
		});
		WContainer buttons = waitForButtons(game);
		// The empty third label yields no button, so only Yes and No are present.
		assertEquals(2, buttons.getChildren().length);
		WRectangle b = buttons.getChildren()[1].getBoundsInCanvas();
		Robot robot = new Robot();
		// Aims at the centre of the second button.
		robot.mouseMove(origin.getX() + b.x + b.w / 2, origin.getY() + b.y + b.h / 2);
		// The pauses separate the move, the press and the release.
		robot.delay(300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(100);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		long deadline = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds until three steps have run after the answer.
		while (stepsAfter.get() < 3 && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		assertEquals(2, answer.get());
		assertTrue(stepsAfter.get() >= 3, "the room steps on after the box");
	}

	/** The button panel of the box, found through the DialogManager that listens to the room manager's resizes. */
	private static WContainer waitForButtons(Game game) throws Exception {
		// resizeListeners is private, so it is read by reflection.
		Field f = RoomManager.class.getDeclaredField("resizeListeners");
		f.setAccessible(true);
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			// Iterates over an array copy of the set, since the GL thread may change the set
			// meanwhile.
			for (Object l : ((Set<?>) f.get(game.roomManager)).toArray()) {
				if (l instanceof DialogManager && !((DialogManager) l).man.getFrames().isEmpty()) {
					// Waits half a second so the new box is laid out before its bounds are read.
					Thread.sleep(500);
					WFrame frame = ((DialogManager) l).man.getFrames().get(0);
					// Child 1 of the content panel is taken as the button panel; the caller checks
					// that it has two children.
					return (WContainer) frame.getContentPanel().getChildren()[1];
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("No message box was shown");
	}
}
