/*
 * Runs an intro sequence. Creation hides four tiles plus tile 10000008, stops all audio, moves the
 * entity to y=0, sets background offsets and alphas, and starts the theme music. stepImpl then
 * works in phases. Phase 0 accelerates the parallax scroll, phase 1 drops the entity back to its
 * start y, and landing begins phase 2. A chain of alarms, 0 then 1, 2 and 3, swaps sprites,
 * reveals tile 10000008 and the Menuchoices instance, and briefly flashes the four tiles.
 */
package owg.lgm.supersawman;

import audio.Audio;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.core.room.BackgroundInfo;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;

public class Bigsawman extends Entity
{
	/**
	 * Current phase: 0 scrolling, 1 falling, 2 landed.
	 */
	int    phs;
	/**
	 * Scroll speed that is subtracted from background 4's x each step.
	 */
	double agh;
	
	public Bigsawman(double _x, double _y)
	{
		this(_x,_y,0,false,false,true,"bigstand",null);
	}
	
	public Bigsawman(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
		super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
	}
	
	@Override public void createImpl() {
		Monster.tile(10000008).setVisible(false);
		// All sounds are stopped before the music starts, so nothing from earlier keeps playing
		// under the theme.
		Audio.audio.stopAll();
		
		Monster.tile(10000012).setVisible(false);
		Monster.tile(10000013).setVisible(false);
		Monster.tile(10000014).setVisible(false);
		Monster.tile(10000015).setVisible(false);
		y = 0.0;
		Monster.background(5).x = 640;
		Monster.background(2).alpha = 1.0;
		agh = 0.0;
		Monster.background(3).alpha = 0.4;
		Monster.background(4).alpha = 0.1;
		phs = 0;
		
		Audio.playMusic(-1,SuperSawmanConstants.MUSIC_FADE_TIME,SuperSawmanConstants.MUSIC_VOLUME,new String[]{"sawtheme.mid"});
		
	}
	
	@Override public void stepImpl() {
		// Each layer copies the x of the next one before background 4 moves. Layer 3 therefore
		// trails 4 by one step and layer 2 trails it by two, giving a lagging echo.
		Monster.background(2).x = Monster.background(3).x;
		Monster.background(3).x = Monster.background(4).x;
		BackgroundInfo info = Monster.background(4);
		info.x -= agh;
		// The extra layers join in at different speeds: 6 once agh passes 30, 7 past 66 and 5 past
		// 100.
		if (agh > 100) Monster.background(5).x -= agh / 2.0;
		if (agh > 30) Monster.background(6).x -= agh / 2.0;
		if (agh > 66) Monster.background(7).x -= agh / 2.0;
		if (phs == 0) {
			// At 1.5 per step, agh first exceeds 119 on step 80, when it reaches 120. Resetting it
			// to 0 stops all scrolling.
			agh += 1.5;
			if (agh > 119.0) {
				agh = 0.0;
				phs = 1;
				Monster.background(5).x = 0;
				vspeed = 8.0;
			}
		}
		// This is a separate if, not an else, so the fall starts in the same step that phase 0
		// ends.
		if (phs == 1) {
			if (y < ystart) {
				// vspeed starts at 8 and grows by 1 per step. Once y reaches ystart, the speed is
				// zeroed and the landing begins.
				vspeed += 1.0;
			} else {
				{
					vspeed = 0.0;
					phs = 2;
					Monster.sound_play("landsound1");
					alarm[0] = 10;
					sprite = Monster.sprite_get("bigland");
					image_index = 0.0;
					image_speed = 1.0;
				}
			}
		}
	}
	
	@Override public void alarmTriggered(int n) {
		switch (n) {
			case 0:
			{
				sprite = Monster.sprite_get("bigstand");
				image_index = 0.0;
				image_speed = 1.0;
				// The delays run from landing: 10 to stand, 14 more to the saw sprite, 15 more to
				// reveal the menu, and 3 more to hide the flash tiles.
				alarm[1] = 14;
			}
			break;
			
			case 1:
			{
				Monster.tile(10000008).setVisible(true);
				Monster.sound_play("swordsound1");
				sprite = Monster.sprite_get("bigsaw");
				image_index = 0.0;
				image_speed = 1.0;
				alarm[2] = 15;
			}
			break;
			
			case 2:
			{
				instance(Menuchoices.class).setVisible(true);
				// These four tiles are shown here and hidden again by alarm 3, making a three-step
				// flash.
				Monster.tile(10000012).setVisible(true);
				Monster.tile(10000013).setVisible(true);
				Monster.tile(10000014).setVisible(true);
				Monster.tile(10000015).setVisible(true);
				Monster.sound_play("thundersound1");
				alarm[3] = 3;
			}
			break;
			
			case 3:
			{
				Monster.tile(10000012).setVisible(false);
				Monster.tile(10000013).setVisible(false);
				Monster.tile(10000014).setVisible(false);
				Monster.tile(10000015).setVisible(false);
			}
			break;
			default:
				super.alarmTriggered(n);
		}
	}
}
