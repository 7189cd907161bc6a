package owg.util;

/**
 * An object that report when assertions fail.
 * 
 */
public class Asserter {
	/**
	 * Check the argument of the assertion and generate a simple assertion error if it fails.
	 * 
	 * @param b The assertion state that should continue if its true.
	 */
	public static void check(boolean b) {
		// With assertions disabled (no -ea), this does nothing, so callers must not rely on it for
		// side effects or flow.
		assert b;
	}
	
	/**
	 * Check the argument of the assertion and generate an assertion error with the given title if it fails.
	 * 
	 * @param b The assertion state that should continue if it's true.
	 * @param assertionFailedMessage The error message to display if the assertion failed.
	 */
	public static void check(boolean b, String assertionFailedMessage) {
		// The message is built by the caller even when assertions are disabled.
		assert b :assertionFailedMessage;
	}
}
