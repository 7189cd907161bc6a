/*
 * Base for level controllers. It holds currstep, endstep and phs, which subclasses drive. Once
 * alarm 0 is armed, it blinks the entity by toggling visibility and re-arming every 17 ticks. It
 * offers helpers that put the single Sawman into a victory animation with fanfare music and take
 * it back out.
 */
package owg.lgm.supersawman.levelcontrols;

import audio.Audio;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public abstract class AbstractL extends Entity {
	
	int currstep, endstep, phs;

	public AbstractL(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(x, y, depth, persistent, solid, visible, spriteName, maskName);
	}
	
	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			alarm[0] = 17;
			toggleVisible();
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}
	
	protected void victoryPose() {
		Sawman sawman = instance(Sawman.class);
		sawman.sprite = Monster.sprite_get("sawsucc1");
		sawman.image_index = 0;
		sawman.image_speed = 1;
		sawman.able = 0;
		// Clears the global music reference before the fanfare starts playing.
		SuperSawmanGlobals.global.music = null;
		Audio.playMusic(-1, 0, SuperSawmanConstants.MUSIC_VOLUME, new String[]{"fanfare.mid"});
	}
	
	protected void unVictoryPose() {
		Sawman sawman = instance(Sawman.class);
		sawman.sprite = Monster.sprite_get("sawman");
		sawman.image_index = 0;
		sawman.image_speed = 0;
		// Restores the standing sprite with animation stopped and sets able back to 1, undoing
		// victoryPose field by field.
		sawman.able = 1;		
	}
	
}
