/*
 * A timed sign sequence that ends by setting the ObjectKnxHem instance in motion. It stays
 * invisible for 30 steps, then advances one frame every 4 steps with a sword sound until frame 8.
 * Next it shows frame 9 and shakes for 45 steps, and finally moves upward, starts the boss music
 * if it is not already playing and sets the ObjectKnxHem instance walking left. Alarms 0 to 3 run
 * strictly in that order, each arming the next.
 */
package owg.lgm.supersawman;

import audio.Audio;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.enema.ObjectKnxHem;
import owg.util.Calc;

public class Knuxhemsign extends Entity {

	public Knuxhemsign(double x, double y) {
		this(x, y, 0, false, false, false, "KNUXHAEMA089", null);
	}
	
	public Knuxhemsign(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
			}
	 public int shake;

	@Override
	public void createImpl() {
		image_speed = (0);
		alarm[0] = (30);
		shake = (0);
	}
	
	@Override
	public void stepImpl() {
		if (shake == 1) {
			// The jitter is taken from xstart and ystart each step, so shaking never drifts the
			// sign away from where it was created.
			x = xstart - 16 + Calc.random(32);
			y = ystart - (10) + Calc.random(20);
		}
	}
	
	@Override
	public void outsideRoom() {
		destroy();
	}
	
	@Override
	public void alarmTriggered(int alarmIndex) {
		switch(alarmIndex) {
		case 0 : 
			setVisible (true) ;
			alarm[1] = (4);
			break;
		case 1 : 
			if (image_index < 8) {
			Monster.sound_play( "swordsound1" );
			alarm[1] = ( 4 ); //alarm
			image_index +=1; //image_index
		}
		else {
			alarm[2] = ( 16 ); //alarm
		}
			break;
		case 2 : 
			image_index = (9);
			shake=(1);
			Monster.sound_play("explosionsound1");//sound_play
			alarm[3] = (45);
			break;
		case 3 : 
			image_index = (8);
			// Moving up at 16 pixels a step, it soon leaves the room, and outsideRoom then
			// destroys it.
			vspeed = (-16);
			shake = (0);
			SuperSawmanGlobals.global.music = "bossmusic.mid";
			if (!Audio.isMusicPlaying(SuperSawmanGlobals.global.music)) {
				Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, SuperSawmanGlobals.global.music);
			}
			Monster.sound_play("watersound");
			ObjectKnxHem okh = instance(ObjectKnxHem.class);
			okh.phs = (1);
			okh.hspeed = (-4);
			okh.sprite = Monster.sprite_get("Knuxhaema");
			okh.image_index = (0);
			okh.image_speed = (0.5);
			break;
			default: super.alarmTriggered(alarmIndex);
		}
	}
}
