package owg.util.opengl;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.AnimatorBase;

/**
 * Drives a drawable at a fixed number of frames per second on a thread of its own.
 * <p>
 * Unlike JOGL's FPSAnimator, an uncaught exception does not end it: the animation halts, the
 * {@link #setUncaughtExceptionHandler handler} is told, and {@link #start()} resumes it (or {@link #stop()} ends it).
 * While halted it still owns the drawable, so window repaints do not run frames on other threads.
 */
public class AwesomeAnimator extends AnimatorBase {
	private final boolean fixedRate;
	private final long periodNanos;
	private volatile boolean stopIssued;
	private boolean halted;

	/**
	 * @param drawable The drawable to display each frame
	 * @param fixedRate Whether frames are scheduled at a fixed rate (catching up on delays) rather than a fixed delay
	 * @param fps Frames per second
	 */
	public AwesomeAnimator(GLAutoDrawable drawable, boolean fixedRate, int fps) {
		super(0);
		this.fixedRate = fixedRate;
		// Period in nanoseconds: 60 fps gives 16666666. An fps of 0 throws ArithmeticException.
		this.periodNanos = 1000000000L / fps;
		add(drawable);
	}

	@Override
	protected String getBaseName(String prefix) {
		return prefix + "AwesomeAnimator";
	}

	/** Starts the animation, or resumes it after an uncaught exception halted it. */
	@Override
	public synchronized boolean start() {
		// A live thread is either running, so start is refused, or halted, so clearing halted and
		// waking halt() resumes it.
		if (animThread != null) {
			if (!halted) {
				return false;
			}
			halted = false;
			notifyAll();
			return true;
		}
		stopIssued = false;
		fpsCounter.resetFPSCounter();
		animThread = new Thread(this::run, baseName);
		// Non-daemon, so the JVM stays up until stop() ends the thread.
		animThread.setDaemon(false);
		animThread.start();
		return true;
	}

	private void run() {
		long next = System.nanoTime();
		try {
			while (!stopIssued) {
				try {
					display();
				} catch (UncaughtAnimatorException e) {
					halt(e);
					// Scheduling restarts from now, so fixed rate does not try to catch up on the
					// time spent halted.
					next = System.nanoTime();
				}
				// At fixed rate the next target follows the previous one, so a late frame is
				// followed by a shorter wait. Otherwise the target is one period after this frame
				// ends.
				next = (fixedRate ? next : System.nanoTime()) + periodNanos;
				long wait = next - System.nanoTime();
				if (wait > 0) {
					// Splits nanoseconds into milliseconds plus a remainder below 1000000, as
					// Thread.sleep requires: 16666666 gives 16 ms and 666666 ns.
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				}
			}
		} catch (InterruptedException e) {
			// stop
		}
		// Clearing animThread lets a waiting stop() return and lets start() create a new thread.
		synchronized (this) {
			animThread = null;
			notifyAll();
		}
	}

	/** Tells the handler of the exception, then waits until the animation is resumed or stopped. */
	private synchronized void halt(UncaughtAnimatorException e) throws InterruptedException {
		halted = true;
		handleUncaughtException(e);
		// Loops against spurious wakeups. Either start() clearing halted or stop() setting
		// stopIssued ends the wait.
		while (halted && !stopIssued) {
			wait();
		}
	}

	/** Stops the animation, and waits for the frame in progress unless called from within it. */
	@Override
	public synchronized boolean stop() {
		if (animThread == null) {
			return false;
		}
		stopIssued = true;
		notifyAll();
		// The animation thread never waits on itself, since it could not clear animThread while
		// blocked here. An interrupt ends the wait early, and true is still returned.
		while (animThread != null && animThread != Thread.currentThread()) {
			try {
				wait();
			} catch (InterruptedException e) {
				break;
			}
		}
		return true;
	}

	@Override
	public synchronized boolean isAnimating() {
		// False as soon as stop is issued, even while the last frame is still finishing.
		return animThread != null && !stopIssued;
	}

	@Override
	public boolean isPaused() {
		// Pausing is not supported; only the halt after an exception suspends frames.
		return false;
	}

	@Override
	public boolean pause() {
		return false;
	}

	@Override
	public boolean resume() {
		return false;
	}
}
