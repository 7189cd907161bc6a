package owg.util.editor2d;

import owg.util.DimensionSupplier;
import owg.util.euclidian.V2D;

/**
 * The 2D view of the editor: {@link #pos} is the world position of the view's top left corner and {@link #size} the
 * world size shown by the view, whose pixel size comes from a {@link DimensionSupplier}.
 */
public class Camera2D {
	/**
	 * size is the caller's V2D itself, not a copy, so changing that vector changes the view.
	 */
	public final V2D pos = new V2D(), size;
	public final DimensionSupplier view;
	
	public Camera2D(DimensionSupplier view, V2D size) {
		this.view = view;
		this.size = size;
	}
	
	/** Converts a position in view pixels to world coordinates. */
	public V2D winToWorld(double x, double y) {
		// Example: with size.x 320 and a 640-pixel-wide view, x 100 maps to pos.x + 50. A zero
		// view size divides by zero.
		return new V2D(pos.x() + x * size.x() / view.getWidth(), pos.y() + y * size.y() / view.getHeight());
	}
	
	public boolean isOnScreen(V2D v) {
		return isOnScreen(v, 0);
	}
	
	/** Whether the world position is in the view grown by margin world units on each side. */
	public boolean isOnScreen(V2D v, double margin) {
		// The bounds are inclusive.
		return v.x() >= pos.x() - margin && v.x() <= pos.x() + size.x() + margin
				&& v.y() >= pos.y() - margin && v.y() <= pos.y() + size.y() + margin;
	}
}
