/*
 * A hazard that registers a collision pair with Enemycounter. When an Enemycounter lands on it
 * faster than 1, it subtracts the fall speed from that enemy's life and spawns Blood with a sound.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.util.data.UnorderedPair;

public class Spike extends Entity {
    static {
        Game.game.collisions.add(new UnorderedPair<>(Spike.class, Enemycounter.class));
    }
    
    public Spike(double _x, double _y) {
        this(_x, _y, -1, false, false, true, "spikes", null);
    }

    public Spike(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }
    
    public void collide(final Entity other) {
        if (other instanceof Enemycounter) {
            // A vspeed of 5 costs 5 life, twice the halved rate Sawman pays on spikes.
            if (other.vspeed > 1) {
                ((Enemycounter) other).life += -other.vspeed;
                new Blood(other.x + 0, other.y + -24);
                Monster.sound_play("bloodsound1");
            }
        } else {
            super.collide(other);
        }
    }
}
