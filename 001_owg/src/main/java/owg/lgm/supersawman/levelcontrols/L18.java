/*
 * Runs a level's enemy schedule from a repeating alarm instead of the step event, then signals
 * that the level may move on. createImpl resets the counters and arms alarm 1; each firing may
 * spawn Bussmann enemies and advances currstep; stepImpl waits until currstep passes endstep and
 * no Enemycounter instances exist.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Bussmann;

public class L18 extends AbstractL {
    public L18(double x, double y) {
        this(x, y, 1, false, false, false, "gogogo", null);
    }

    public L18(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() { currstep=0; endstep=180;phs=0;SuperSawmanGlobals.global.goon = 0; alarm[1] = 4;}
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
            // Re-arming at once keeps alarm 1 repeating with a delay of 5, so currstep counts
            // firings, not steps.
            alarm[1] = 5;
            // Left spawns move 8 pixels right, from x 128 at 30 to 160 at 180; right spawns mirror
            // them from 512 down to 480, and at 160 one appears on each side.
            if (currstep==30) instance_create(128, 384, Bussmann.class);
            if (currstep==120) instance_create(136, 384, Bussmann.class);
            if (currstep==140) instance_create(144, 384, Bussmann.class);
            if (currstep==160) instance_create(152, 384, Bussmann.class);
            if (currstep==180) instance_create(160, 384, Bussmann.class);
            if (currstep==40) instance_create(512, 384, Bussmann.class);
            if (currstep==130) instance_create(504, 384, Bussmann.class);
            if (currstep==160) instance_create(496, 384, Bussmann.class);
            if (currstep==170) instance_create(488, 384, Bussmann.class);
            if (currstep==190) instance_create(480, 384, Bussmann.class);
            currstep += 1;
            break;
        default: super.alarmTriggered(alarmIndex);
    } }
}
