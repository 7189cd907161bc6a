/*
 * A solid, visible Ground tile at depth -2 using the "top" sprite, adding no behaviour of its own.
 */
package owg.lgm.supersawman;

public class Top extends Ground {
	public Top(double x, double y) {
		this(x, y, -2, false, true, true, "top", null);
	}
	public Top(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}
}
