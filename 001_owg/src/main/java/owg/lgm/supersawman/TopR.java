/*
 * A solid, visible Ground tile at depth -2 using the "topR" sprite, adding no behaviour of its
 * own.
 */
package owg.lgm.supersawman;

public class TopR extends Ground {
	public TopR(double x, double y) {
		this(x, y, -2, false, true, true, "topR", null);
	}
	public TopR(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}
}
