/*
 * Spawns three Fatbastard enemies early, then waves of Deathdog enemies, all at x 640, then sets
 * goon to 1 once the schedule ends and no Enemycounter instances remain. Spawns and the counter
 * run in stepImpl, so each listed value is a step count.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Deathdog;
import owg.lgm.supersawman.enema.Fatbastard;

public class L4 extends AbstractL {
    public L4(double x, double y) {
        this(x, y, 1, false, false, false, "gogogo", null);
    }

    public L4(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() { currstep=0; endstep=320;phs=0;SuperSawmanGlobals.global.goon = 0;}
    public void stepImpl() {
        // Fatbastards come at 35, 55 and 75, all at y 128.
        if (currstep==35) instance_create(640, 128, Fatbastard.class);
        if (currstep==55) instance_create(640, 128, Fatbastard.class);
        if (currstep==75) instance_create(640, 128, Fatbastard.class);
        // Deathdogs switch between rows y 96 and 128 in eight single spawns from 130 to 230.
        if (currstep==130) instance_create(640, 96, Deathdog.class);
        if (currstep==140) instance_create(640, 128, Deathdog.class);
        if (currstep==150) instance_create(640, 128, Deathdog.class);
        if (currstep==160) instance_create(640, 96, Deathdog.class);
        if (currstep==200) instance_create(640, 128, Deathdog.class);
        if (currstep==210) instance_create(640, 128, Deathdog.class);
        if (currstep==220) instance_create(640, 96, Deathdog.class);
        if (currstep==230) instance_create(640, 128, Deathdog.class);
        // Step 240 spawns a column of three at y 64, 96 and 128, the last spawn; endstep 320
        // leaves 80 steps before the check can pass.
        if (currstep==240) instance_create(640, 64, Deathdog.class);
        if (currstep==240) instance_create(640, 96, Deathdog.class);
        if (currstep==240) instance_create(640, 128, Deathdog.class);
        currstep = currstep + 1;
        if (instance_number(Enemycounter.class)==0 && currstep > endstep && phs > -1) {
            SuperSawmanGlobals.global.goon = 1;
            phs = -1;
            alarm[0] = 17;
            Monster.sound_play("gosound");
        }
    }
}
