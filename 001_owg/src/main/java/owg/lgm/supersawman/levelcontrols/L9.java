/*
 * Spawns one Deathdog at x 105, y 2 every fifth step from step 0 through 395, eighty in all, then
 * sets goon to 2 once currstep passes 400 and no Enemycounter instances remain.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Deathdog;

public class L9 extends AbstractL {
    public L9(double x, double y) {
        this(x, y, 1, false, false, false, "gogoup", null);
    }

    /**
     * The next step value that spawns; it stays a multiple of 5 and is matched only because
     * currstep rises by exactly one each step.
     */
    int nextSpawn;

    public L9(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() { currstep=0; endstep=400;phs=0;SuperSawmanGlobals.global.goon = 0; nextSpawn = 0;}

    public void stepImpl() {
        if (currstep < 400) if (currstep == nextSpawn) {
            instance_create(105, 2, Deathdog.class);
            nextSpawn += 5;
        }
        currstep = currstep + 1;
        if (instance_number(Enemycounter.class)==0 && currstep > endstep && phs > -1) {
            SuperSawmanGlobals.global.goon = 2;
            phs = -1;
            alarm[0] = 17;
            Monster.sound_play("gosound");
        }
    }
}
