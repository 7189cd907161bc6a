/*
 * Ends a level with no spawns: as soon as no Enemycounter instances remain it strikes the victory
 * pose and waits 160 on alarm 1, whose firing clears the pose, sets goon to 2 and plays the sound.
 */
package owg.lgm.supersawman.levelcontrols;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class L20 extends AbstractL {
    public L20(double x, double y) {
        this(x, y, 1, false, false, false, "gogoup", null);
    }

    public L20(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
        super(x, y, depth, persistent, solid, visible, sprite, mask);
    }

    public void createImpl() { currstep=0; endstep=0;phs=0;SuperSawmanGlobals.global.goon = 0;}
    public void stepImpl() {
        currstep = currstep + 1;
        // With endstep 0 this can pass on the first step, since currstep is already 1; phs -1
        // keeps it from running again.
        if (instance_number(Enemycounter.class)==0 && currstep > endstep && phs > -1) {
            phs = -1;
            alarm[1] = 160;
            victoryPose();
        }
    }
    public void alarmTriggered(int alarmIndex) { switch (alarmIndex) {
        case 1:
            SuperSawmanGlobals.global.goon = 2;
            phs = -1;
            alarm[0] = 17;
            unVictoryPose();
            Monster.sound_play("gosound");
            break;
        default: super.alarmTriggered(alarmIndex);
    } }
}
