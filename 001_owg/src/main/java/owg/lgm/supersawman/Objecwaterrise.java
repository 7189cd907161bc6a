/*
 * Plays a water-rise sprite that fades out. Each step divides image_alpha, and alarm 0 removes the
 * object after 45.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;

public class Objecwaterrise extends Entity
{
    public Objecwaterrise(double x, double y)
    {
        this(x, y, 0, false, false, true, "spritewatris", null);
    }

    public Objecwaterrise(double x, double y, int depth,
        boolean persistent, boolean solid, boolean visible, String spriteName,
        String maskName)
    {
        super(x, y, depth, persistent, solid, visible, spriteName, maskName);
    }

    @Override
    public void createImpl()
    {
        this.alarm[0] = 45;
    }
    @Override
    public void stepImpl()
    {
        // The fade is geometric and never reaches zero by itself. 45 divisions shrink alpha by a
        // factor of about 0.26 (1.03^45 ≈ 3.78), so destroy(), not the fade, ends the effect.
        this.image_alpha/=1.03;
    }
    @Override
    public void alarmTriggered(int index)
    {
        switch (index)
        {
        case 0:
            destroy();
            break;
            
        default:
            super.alarmTriggered(index);
            break;
        }
    }

}
