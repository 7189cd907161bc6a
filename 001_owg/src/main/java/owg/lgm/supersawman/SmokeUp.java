/*
 * Works like Smoke, except that gravity pulls toward 90 degrees and the start direction is limited
 * to 0 to 180. The particle drifts the opposite way, turns its sprite to its travel direction and
 * removes itself when its animation ends.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.util.Calc;

public class SmokeUp extends Entity {
    public SmokeUp(final double _x, final double _y) {
        this(_x, _y, 0, false, false, true, "smogen", null);
    }

    public SmokeUp(final double x, final double y, final int depth, final boolean persistent, final boolean solid, final boolean visible, final String sprite, final String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() {
        this.gravity = 0.25;
        this.gravity_direction = 90.0;
        this.friction = 0.1;
        this.motion_set(Calc.random(180.0), Calc.random(6.0));
    }

    public void stepImpl() {
        this.image_angle = direction();
    }

    public void animationEnd() {
        this.destroy();
    }
}
