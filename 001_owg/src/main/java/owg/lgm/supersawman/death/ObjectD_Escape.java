/*
 * Plays an escape sequence driven by phs: phase 0 spawns random explosions, alarm 1 after 75 steps
 * switches to the escape sprite, and alarm 2 ten steps later starts rolling right while rotating.
 * Every step emits two SmokeUp and lets it fall toward ygoal, with a clank on hard landing. When
 * die is 1 and x passes 400 it turns into a Deathdieegga. Leaving the room removes it and stops
 * the rolling sound only while die is 0.
 */
package owg.lgm.supersawman.death;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.ObjectCLANK;
import owg.lgm.supersawman.SmokeUp;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.Deathdieegga;
import owg.util.Calc;

public class ObjectD_Escape extends Enemycounter {
	public double ygoal;
	public int phs;
	public int die;
	public ObjectD_Escape(double x, double y) {
		this(x, y, 0, false, false, true, "Death_EggSmoked", null);
	}
	
	public ObjectD_Escape(double x, double y, int depth, boolean persistent, boolean solid,
			boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		SuperSawmanGlobals.global.score+=13;
		phs = 0;
		alarm[1] = 75;
		Monster.sound_play("clanksoundaz");
		Monster.sound_play("kopiavowsound1");
		die=0;
	}
	@Override
	public void stepImpl() {
		for(int i = 0;i < 2; i+=1) {
			new SmokeUp(x + 0, y + 0);
		} 
		if(phs == 0) {
			// Offsets of -64 plus Calc.random(128) scatter explosions around the centre; a roll of
			// 100 lands 36 pixels right.
			new Explosion(x + -64 + Calc.random(128), y + -64 + Calc.random(128));
		}
		if (phs == 2) {
			// At -2.87 degrees a step, a full turn takes about 125 steps.
			image_angle+=-2.87;
		}
		if(y < ygoal) {
			vspeed+=.30;
		} else {
			// Clanks only when landing faster than 1; vspeed is then zeroed, so resting at ygoal
			// does not repeat the sound each step.
			if (vspeed > 1) {
				Monster.sound_play("clanksoundaz");
				new ObjectCLANK(x+0,y+0);
			}
			vspeed=0;
		}
		if (die == 1 && x > 400) {
			phs=-2;
			destroy();
			new Deathdieegga(x + 0, y + 0);
			new SmokeUp(x + 0, y + 0);
			hspeed = 0;
		}
	}
	@Override
	public void outsideRoom() {
		
		if (die == 0) {
			destroy();
			Monster.sound_stop("DeathRolling");
		}
	}
	@Override
	public void alarmTriggered(int alarmIndex) {
		switch(alarmIndex){
			case 1:
				phs = 1;
				// Restarting at frame 0 plays the new escape animation from its beginning.
				sprite = Monster.sprite_get("Death_EggEscape");
				image_index = 0;
				image_speed = 1;
				alarm[2] = 10;
				break;
			case 2:
				phs = 2;
				hspeed = 3;
				Monster.sound_play("DeathRolling", false);
				break;
			default:
				super.alarmTriggered(alarmIndex);
		}
	}
}
