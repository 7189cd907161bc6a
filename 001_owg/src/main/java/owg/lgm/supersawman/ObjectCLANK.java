/*
 * Shows the CLANK sprite at depth -100 for a short, fixed time and then destroys it.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;

public class ObjectCLANK extends Entity
{
    public ObjectCLANK(double x, double y)
    {
        this(x, y, -100, false, false, true, "spriteCLANK", null);
    }

    public ObjectCLANK(double x, double y, int depth,
        boolean persistent, boolean solid, boolean visible, String spriteName,
        String maskName)
    {
        super(x, y, depth, persistent, solid, visible, spriteName, maskName);
    }

    @Override
    public void createImpl()
    {
        // Sets the marker's lifetime. When alarm 0 fires, alarmTriggered calls destroy(), and
        // nothing rearms the alarm.
        this.alarm[0] = 30;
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
