package owg.lgm.core;

import java.util.concurrent.Callable;

import owg.lgm.supersawman.main.SupersawmanMain;

/**
 * Starts Super Sawman once per JVM through {@link Game#start}, as its main() does, and runs checks on the GL thread,
 * between two steps of the running game. Tests run with the working directory 001_owg, which holds res/.
 */
public final class GameTestSupport {
	private GameTestSupport() {
	}

	/** Starts the game if it is not running, and waits until its first room has stepped. */
	public static synchronized Game start() throws InterruptedException {
		// A non-null Game.game means an earlier caller started it; synchronized keeps two callers
		// from starting it twice.
		if (Game.game == null && Game.start("Super Sawman", SupersawmanMain.class) == null) {
			throw new IllegalStateException("Game.start failed");
		}
		// This also waits when the game was already running, so every caller sees a room that has
		// stepped.
		waitForSteps(1);
		return Game.game;
	}

	/** Waits until the game has run n more steps. */
	public static void waitForSteps(long n) throws InterruptedException {
		long target = Game.game.roomManager.getCurrentStep() + n;
		long deadline = System.currentTimeMillis() + 60000;
		// A null room counts as not yet stepped, whatever the step count says.
		while (Game.game.roomManager.getRoom() == null || Game.game.roomManager.getCurrentStep() < target) {
			if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("The game did not step");
			}
			Thread.sleep(10);
		}
	}

	/** Runs the call on the GL thread after the next step, and returns its result or rethrows its failure. */
	public static <T> T onGLThread(Callable<T> call) {
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		// The holder arrays carry the result out of the lambda; invoke with true waits until the
		// call has run.
		Game.game.frame.invoke(true, drawable -> {
			try {
				result[0] = call.call();
			} catch (Throwable t) {
				failure[0] = t;
			}
			return false;
		});
		// Errors, AssertionError among them, are rethrown unwrapped so JUnit reports the assertion
		// itself.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}
}
