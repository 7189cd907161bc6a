package owg.lgm.core;

/**
 * Mouse callbacks relative to an object's mask: entry, every hovering frame, exit.
 */
public interface MouseIntersector {
	/**
	 * Called when the mouse first enters the registered area.
	 */
	public void mouseEntered();

	/**
	 * Called only when the mouse is inside of the mask.
	 */
	public void mouseHovering();

	/**
	 * Called only the first frame the mouse is outside of this object's mask.
	 */
	public void mouseExited();
}
