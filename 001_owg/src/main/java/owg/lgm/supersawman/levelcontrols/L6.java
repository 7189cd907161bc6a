/*
 * Spawns eleven Deathdog enemies at set points with x 125 to 280 and y 7 to 28, then sets goon to
 * 2 once currstep passes 360 and no Enemycounter instances remain. Spawns and the counter advance
 * once per step in stepImpl; alarm 0 is left to AbstractL.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Deathdog;

public class L6 extends AbstractL {
    public L6(double x, double y) {
        this(x, y, 1, false, false, false, "gogoup", null);
    }

    public L6(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() { currstep=0; endstep=360;phs=0;SuperSawmanGlobals.global.goon = 0;}
    public void stepImpl() {
        if (currstep==80) instance_create(230, 28, Deathdog.class);
        if (currstep==100) instance_create(242, 18, Deathdog.class);
        if (currstep==180) instance_create(280, 28, Deathdog.class);
        if (currstep==190) instance_create(265, 18, Deathdog.class);
        if (currstep==200) instance_create(256, 28, Deathdog.class);
        // Steps 300 and 310 place groups of three and then two at clustered points.
        if (currstep==300) instance_create(125, 7, Deathdog.class);
        if (currstep==300) instance_create(144, 14, Deathdog.class);
        if (currstep==300) instance_create(150, 7, Deathdog.class);
        if (currstep==310) instance_create(125, 14, Deathdog.class);
        if (currstep==310) instance_create(136, 7, Deathdog.class);
        if (currstep==360) instance_create(128, 14, Deathdog.class);
        // Because the last spawn is at 360, equal to endstep, and the increment comes first, the
        // check can first pass in that same step.
        currstep = currstep + 1;
        if (instance_number(Enemycounter.class)==0 && currstep > endstep && phs > -1) {
            SuperSawmanGlobals.global.goon = 2;
            phs = -1;
            alarm[0] = 17;
            Monster.sound_play("gosound");
        }
    }
}
