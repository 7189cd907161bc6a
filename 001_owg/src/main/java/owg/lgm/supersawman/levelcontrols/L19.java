/*
 * Spawns Banaan and Deathdog enemies on a schedule that alarm 1 advances every 2, then sets goon
 * to 1 once currstep passes 355 and no Enemycounter instances remain.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Banaan;
import owg.lgm.supersawman.enema.Deathdog;
import owg.util.Calc;

public class L19 extends AbstractL {
    public L19(double x, double y) {
        this(x, y, 1, false, false, false, "gogogo", null);
    }

    public L19(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    /**
     * Starting at -30 lengthens the lead-in before the spawn thresholds below are reached.
     */
    public void createImpl() { currstep=-30; endstep=355;phs=0;SuperSawmanGlobals.global.goon = 0; alarm[1] = 2;}
    public void stepImpl() {
        if (instance_number(Enemycounter.class)==0 && currstep > endstep && phs > -1) {
            SuperSawmanGlobals.global.goon = 1;
            phs = -1;
            alarm[0] = 17;
            Monster.sound_play("gosound");
        }
    }
    public void alarmTriggered(int alarmIndex) { switch (alarmIndex) {
        case 1:
            alarm[1] = 2;
            // Banaan spawns come at currstep 98, 112 and so on up to 350, nineteen in all, at y 0
            // and a random x offset from 20.
            if (currstep < endstep && currstep > 90 && currstep % 14 == 0) instance_create(20+Calc.random(600), 0, Banaan.class);
            // Deathdog spawns need 60 < currstep < 235 and a multiple of 32: 64, 96, 128, 160, 192
            // and 224, six in all.
            if (currstep < endstep && currstep > 60 && currstep < endstep-120 && currstep % 32 == 0) instance_create(20, 128, Deathdog.class);
            currstep += 1;
            break;
        default: super.alarmTriggered(alarmIndex);
    } }
}
