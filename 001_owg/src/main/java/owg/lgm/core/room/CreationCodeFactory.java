/*
 * Abstract source that turns a creation code name into a Runnable.
 */
package owg.lgm.core.room;

public abstract class CreationCodeFactory {
	public abstract Runnable getCreationCode(String codeName);
}
