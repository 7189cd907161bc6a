/*
 * A solid Ground tile at depth -2 drawn with the staircase sprite, which Sawman's walk search
 * climbs in rises of up to 11 pixels.
 */
package owg.lgm.supersawman;

public class Staircase extends Ground {
    public Staircase(double _x, double _y) {
        this(_x, _y, -2, false, true, true, "staircase", null);
    }

    public Staircase(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }
}
