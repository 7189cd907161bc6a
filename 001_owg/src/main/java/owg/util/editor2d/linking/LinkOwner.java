/*
 * Callback that tells a Link's owner of a REPLACE, ADD or REMOVE change.
 */
package owg.util.editor2d.linking;

public interface LinkOwner{
	public static final byte REPLACE = 0, ADD = 1, REMOVE = 2;

	public void linkChanged(Link<?, ?> link, byte change);
}
