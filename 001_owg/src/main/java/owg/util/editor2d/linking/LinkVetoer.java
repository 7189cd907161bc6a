package owg.util.editor2d.linking;

/**
 * Acts as a notification mechanism for a new link before it is made. {@link LinkVetoer#checkVeto(Link, Link)} can throw an {@link IllegalArgumentException} to prevent the new Link.
 */
public interface LinkVetoer<T>{

	/**
	 * Intended to specify reasons why a link should NOT be made. If the Link should not be made, an {@link IllegalArgumentException} should be thrown with an appropriate message.
	 * 
	 * @param thisLink
	 *            The {@link Link} holding this vetoer
	 * @param oppositeLink
	 *            The proposed opposite {@link Link}
	 * @throws IllegalArgumentException
	 *             If the link may not be made.
	 */
	public void checkVeto(Link<?, ? extends T> thisLink, Link<? extends T, ?> oppositeLink) throws IllegalArgumentException;
}
