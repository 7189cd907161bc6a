/*
 * A solid spring-ground tile whose frame is frozen at creation; Sawman's high jump sets it to
 * frame 1, and alarm 3 sets it back to 0.
 */
package owg.lgm.supersawman;

public class Spjoingground extends Ground {
    public Spjoingground(double _x, double _y) {
        this(_x, _y, -2, false, true, true, "groundSpjoing", null);
    }

    public Spjoingground(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() {
        this.image_speed = 0;
    }
}
