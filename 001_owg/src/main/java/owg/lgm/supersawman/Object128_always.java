/*
 * Keeps one persistent, invisible controller that sets the room transition time and turns one key
 * press into leaving or restarting the game. On creation it schedules a duplicate check, and a
 * copy that finds other instances then destroys itself. Key events it does not use go to the base
 * handler.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;

public class Object128_always extends Entity implements InListener
{
    public Object128_always(double x, double y)
    {
        this(x, y, 0, true, false, false, null, null);
    }

    public Object128_always(double x, double y, int depth,
        boolean persistent, boolean solid, boolean visible, String spriteName,
        String maskName)
    {
        super(x, y, depth, persistent, solid, visible, spriteName, maskName);
    }

    @Override
    public void createImpl()
    {
        // The duplicate check does not run here during creation; it runs later, when alarm 0
        // fires.
        this.alarm[0] = 2;
        Game.game.roomManager.setTransitionTime(20);
    }
    @Override
    public void alarmTriggered(int index)
    {
        switch (index)
        {
        case 0:
        	
            // More than one instance means this one is surplus, so it removes only itself and
            // leaves the others running.
            if (instance_number(Object128_always.class)> 1)
            {
                destroy();
            }
        	
            break;
            
        default:
            super.alarmTriggered(index);
            break;
        }
    }
    @Override
    public void handle(InEvent in) {
        switch (in.eventType)
        {
        case InEvent.EV_KEY_PRESS:
            switch (in.code)
            {
            case 27:
                // From the Intro room the key ends the game. From any other room it restarts the
                // game, and in Ending_3d it ends 3D mode first.
                if (Monster.room().name.equals("Intro"))
                {
                    System.out.println("EXIT GAME (room=" + Monster.room() + ")");
                    Monster.game_end();
                }
                else
                {
                    System.out.println("GOTO MENU (room=" + Monster.room() + ")");
                    if (Monster.room().name.equals("Ending_3d"))
                    {
                        Monster.d3d_end();
                    }
                    Monster.game_restart();
                }
                break;
            default:
                super.handle(in);
            }
            break;
        default:
            super.handle(in);
        }
    }
}
