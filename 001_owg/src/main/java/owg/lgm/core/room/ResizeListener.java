/*
 * Callback that is given the new width and height after a resize.
 */
package owg.lgm.core.room;

public interface ResizeListener {
	void resized(int width, int height);
}
