package owg.util.editor2d.entity;

/**
 * Hit test for a single point; a point on the boundary counts as touching.
 */
public interface Touchable2D{
	/**
	 * @return {@code true} if the specified coordinates are touching or within this Entity.
	 */
	public boolean touches(double x, double y);
}
