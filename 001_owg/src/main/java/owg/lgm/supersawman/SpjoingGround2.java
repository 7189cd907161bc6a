/*
 * A solid Ground tile at depth -2 drawn with groundSpjoing2; it is not a Spjoingground, so
 * Sawman's high jump leaves its frame alone.
 */
package owg.lgm.supersawman;

public class SpjoingGround2 extends Ground {
    public SpjoingGround2(double _x, double _y) {
        this(_x, _y, -2, false, true, true, "groundSpjoing2", null);
    }

    public SpjoingGround2(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }
}
