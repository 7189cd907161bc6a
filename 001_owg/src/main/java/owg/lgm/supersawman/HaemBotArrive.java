/*
 * Scripted gun robot sequence. It drives right at 2 pixels a step for 150 steps, halts for 60,
 * then spends 80 steps spawning Gunbotshot effects placed relative to the Death_Egg_C instance.
 * After that it sets that instance's phs to -1 and its alarm 1 to 90. Alarm 3 is a 4-step clock
 * that rearms itself from creation onward but only acts while shoot is 1.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.enema.Death_Egg_C;
import owg.util.Calc;

public class HaemBotArrive extends Entity {

public HaemBotArrive(double x, double y) {
		this(x, y, 0, false, false, true, "Haembot", null);
	}
	
	public HaemBotArrive(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
			}
	    int shoot;
	@Override
	public void createImpl() { //Create Event
		image_speed= ( 0 ); //image_speed
		image_index= ( 0 ); //image_index
		alarm[ 0 ]= ( 150 ); //alarm
		hspeed= ( 2 ); //hspeed
		alarm[ 3 ]= ( 4 ); //alarm
		Monster.sound_play("thundersound1"); //sound_play
		shoot= ( 0 ); //shoot
	}
	
	@Override
	public void alarmTriggered(int alarmIndex) { //Other Event
		switch(alarmIndex) {
		case 0 : {
			hspeed= ( 0 ); //hspeed
			Monster.sound_play("haembotsound1"); //sound_play
			alarm[ 1]= ( 60 ); //alarm
			break;
		}
		case 1 : {
			shoot= ( 1 ); //shoot
			alarm[ 2]= ( 80 ); //alarm
			break;
		}
		case 2 : {
			image_speed= ( 0 ); //image_speed
			image_index= ( 0 ); //image_index
			shoot= ( 0 ); //shoot
			instance(Death_Egg_C.class).phs = ( -1 ); //Death_Egg.phs
			Monster.sound_play("carcrashsound1"); //sound_play
			instance(Death_Egg_C.class).alarm[ 1] = ( 90 ); //Death_Egg.alarm
			break;
		}
		case 3 : {
			if ( shoot == 1) {
				Monster.sound_play("machinegunsound1"); //sound_play
				image_speed = ( 0 ); //image_speed
				// Each shot flips the frame between 1 and 2, so the gun flashes. With a 4-step
				// clock inside the 80-step window, that gives about 20 shots.
				if ( image_index == 1) {
					image_index = ( 2 ); //image_index
				}
				else {
					image_index = ( 1 ); //image_index
				}

				Death_Egg_C de = instance(Death_Egg_C.class); //var oDE
				new Gunbotshot( de.x - 80 + Calc.random( 48 ), de.y - Calc.random( 96 ) ); //instance_create
			}

			alarm[ 3]= ( 4 ); //alarm
			break;
		}
		default: super.alarmTriggered(alarmIndex);
		}
	}
	
}
