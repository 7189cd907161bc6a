/*
 * Blinks an egg sprite as an Enemycounter, so Sawarm's collide branch for Enemycounter can hit it.
 */
package owg.lgm.supersawman;

import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class Objsliceaeaeae extends Enemycounter
{
    public Objsliceaeaeae(double x, double y)
    {
        this(x, y, 0, false, false, true, "SliceTheEgg", null);
    }

    public Objsliceaeaeae(double x, double y, int depth,
        boolean persistent, boolean solid, boolean visible, String spriteName,
        String maskName)
    {
        super(x, y, depth, persistent, solid, visible, spriteName, maskName);
    }

    @Override
    public void createImpl()
    {
        // Each creation awards 10 points to the global score.
        SuperSawmanGlobals.global.score += 10;
        this.alarm[0] = 30;
        // A large life means the 1 or 3 that Sawarm subtracts per hit takes thousands of hits to
        // use up.
        this.life = 10000;

    }
    @Override
    public void alarmTriggered(int index)
    {
        switch (index)
        {
        case 0:
            toggleVisible();
            // Rearming the alarm keeps the blink going on a 30 cycle for as long as the object
            // exists.
            this.alarm[0] = 30;
            break;
            
        default:
            super.alarmTriggered(index);
            break;
        }
    }

}
