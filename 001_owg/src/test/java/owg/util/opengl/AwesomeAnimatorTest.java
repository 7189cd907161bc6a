/*
 * Drives a real GL3 window through AwesomeAnimator and counts display calls in a shared
 * AtomicInteger, so the test thread can see how many frames ran. The listener throws on the third
 * frame, and the uncaught exception handler records the cause and releases a latch. The test waits
 * on that latch, then checks that the count stays at 3, that a second start() makes it climb
 * again, and that stop() freezes it.
 */
package owg.util.opengl;

import static org.junit.jupiter.api.Assertions.*;

import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** The animator the game's rooms run on: a failing frame halts it, and start() resumes it, as the error window's Ignore does. */
class AwesomeAnimatorTest {
	@Test
	void aFailingFrameHaltsTheAnimationUntilStartResumesIt() throws Exception {
		GLWindow window = GLWindow.create(new GLCapabilities(GLProfile.get(GLProfile.getDefaultDevice(), "GL3")));
		AtomicInteger frames = new AtomicInteger();
		window.addGLEventListener(new GLEventListener() {
			@Override
			public void display(GLAutoDrawable drawable) {
				// incrementAndGet counts this call first, so only the third display throws; after
				// the restart the count runs 4, 5 and on, never 3 again.
				if (frames.incrementAndGet() == 3)
					throw new IllegalStateException("frame 3 fails");
			}
			@Override
			public void init(GLAutoDrawable drawable) {
			}
			@Override
			public void dispose(GLAutoDrawable drawable) {
			}
			@Override
			public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
			}
		});
		window.setSize(32, 32);
		window.setVisible(true);
		AwesomeAnimator animator = new AwesomeAnimator(window, false, 60);
		CountDownLatch failed = new CountDownLatch(1);
		AtomicReference<Throwable> told = new AtomicReference<>();
		// The cause is kept only when it is reported for this animator, so a report from any other
		// leaves null and the message check fails.
		animator.setUncaughtExceptionHandler((a, d, cause) -> {
			told.set(a == animator ? cause : null);
			failed.countDown();
		});
		assertTrue(animator.start());
		assertTrue(failed.await(10, TimeUnit.SECONDS));
		assertTrue(told.get().getMessage().contains("frame 3 fails"), String.valueOf(told.get()));
		// The pause gives a still-running animator time to draw more frames, which would then show
		// in the count.
		Thread.sleep(200);
		assertEquals(3, frames.get(), "no frames while halted");
		assertTrue(animator.start());
		Thread.sleep(200);
		assertTrue(frames.get() > 4, "frames go on after start");
		assertTrue(animator.stop());
		int stopped = frames.get();
		Thread.sleep(100);
		assertEquals(stopped, frames.get());
		window.destroy();
	}
}
