/*
 * Spawns two Fatbastard enemies at x 640, y 128 on steps 145 and 160, then sets goon to 1 once no
 * Enemycounter instances remain.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Fatbastard;

public class L3 extends AbstractL {
    public L3(double x, double y) {
        this(x, y, 1, false, false, false, "gogogo", null);
    }

    public L3(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() { currstep=0; endstep=160;phs=0;SuperSawmanGlobals.global.goon = 0;}
    public void stepImpl() {
        if (currstep==145) instance_create(640, 128, Fatbastard.class);
        if (currstep==160) instance_create(640, 128, Fatbastard.class);
        // With endstep 160 and the increment before the check, the check can first pass in the
        // same step as the second spawn, when currstep goes from 160 to 161.
        currstep = currstep + 1;
        if (instance_number(Enemycounter.class)==0 && currstep > endstep && phs > -1) {
            SuperSawmanGlobals.global.goon = 1;
            phs = -1;
            alarm[0] = 17;
            Monster.sound_play("gosound");
        }
    }
}
