/*
 * Exposes an axis-aligned rectangle through its minimum and maximum x and y bounds.
 */
package owg.util.editor2d.entity;

public interface AABB2D{
	public double getMinX();
	public double getMinY();
	public double getMaxX();
	public double getMaxY();
}
