/*
 * Spawns Fatbastard enemies every 100 steps from 40 to 340 at x 320, y 8, and clusters of Deathdog
 * enemies at 120, 130 and 380 to 396. Once currstep passes 400 and no Enemycounter instances
 * remain, it sets goon to 2. currstep only moves while this object's y is below 328.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Deathdog;
import owg.lgm.supersawman.enema.Fatbastard;

public class L8 extends AbstractL {
    public L8(double x, double y) {
        this(x, y, 1, false, false, false, "gogoup", null);
    }

    public L8(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() { currstep=0; endstep=400;phs=0;SuperSawmanGlobals.global.goon = 0;}
    public void stepImpl() {
        if (currstep==40) instance_create(320, 8, Fatbastard.class);
        if (currstep==140) instance_create(320, 8, Fatbastard.class);
        if (currstep==240) instance_create(320, 8, Fatbastard.class);
        if (currstep==340) instance_create(320, 8, Fatbastard.class);
        // Steps 120 and 130 put two and then four Deathdogs at nearby points with x 110 to 130.
        if (currstep==120) instance_create(128, 7, Deathdog.class);
        if (currstep==120) instance_create(129, 16, Deathdog.class);
        if (currstep==130) instance_create(120, 12, Deathdog.class);
        if (currstep==130) instance_create(130, 16, Deathdog.class);
        if (currstep==130) instance_create(110, 15, Deathdog.class);
        if (currstep==130) instance_create(118, 19, Deathdog.class);
        // From 380 to 396 seven more arrive, five of them at the same point x 105, y 2.
        if (currstep==380) instance_create(112, 1, Deathdog.class);
        if (currstep==380) instance_create(113, 4, Deathdog.class);
        if (currstep==380) instance_create(105, 2, Deathdog.class);
        if (currstep==390) instance_create(105, 2, Deathdog.class);
        if (currstep==390) instance_create(105, 2, Deathdog.class);
        if (currstep==396) instance_create(105, 2, Deathdog.class);
        if (currstep==395) instance_create(105, 2, Deathdog.class);
        // While y is 328 or more, currstep holds still, so no further spawns fire and the check
        // below cannot pass unless currstep is already past 400.
        if (y < 328) currstep = currstep + 1;
        if (instance_number(Enemycounter.class)==0 && currstep > endstep && phs > -1) {
            SuperSawmanGlobals.global.goon = 2;
            phs = -1;
            alarm[0] = 17;
            Monster.sound_play("gosound");
        }
    }
}
