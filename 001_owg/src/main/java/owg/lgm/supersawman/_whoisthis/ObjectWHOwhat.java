/*
 * Runs a reveal scene as a chain of alarms, where each alarm arms the next. Alarm 0 repeats every
 * 10 steps to ring the figure with question marks. Alarms 1 to 8 then flash lightning, replace the
 * marks with exclamation marks, raise stage and phase, start the fanfare and finally move to the
 * next room. In render, stage picks the caption and the bubble overlays, and gam1 fades the
 * caption.
 */
package owg.lgm.supersawman._whoisthis;

import audio.Audio;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;

public class ObjectWHOwhat extends Entity implements InListener {

	/**
	 * dir is the spawn angle in degrees, stage (0 to 3) selects the caption and overlays, phase
	 * gates the Enter skip, and gam1 is the caption alpha.
	 */
	double dir, stage, fade, phase, gam1;
	
	public ObjectWHOwhat(double x, double y) {
		this(x, y, 0, false, false, true, "spritefigure", null);
	}
	public ObjectWHOwhat(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	/**
	 * Starts from silence with the figure blacked out and frozen on its first frame. The first
	 * question mark appears when alarm 0 fires after 90 steps.
	 */
	public void createImpl() {
		Audio.audio.stopAll(); image_blend = Monster.c_black; image_speed = 0; dir = 0; alarm[0] = 90; Monster.sound_loop("soundzweia"); gam1 = 1.0; Monster.sound_play("soundeina"); stage = 0; fade = 0; phase = 0;
	}
	public void stepImpl() {
		// Caption alpha drops by 0.01 per step, so a caption reset to 1 fades out in about 100
		// steps.
		if(gam1 > 0.0) { gam1 += -0.01; }
		if(stage == 2 && phase == 0) { fade += 0.0; image_blend = Monster.make_color_rgb((int)(255.0 * fade),
																						(int)(255.0 * fade),
																						(int)(255.0 * fade)); }
	}
	@Override
	public void render() {
		Monster.font().draw_set_font(SuperSawmanConstants.ArialBlackBig); Monster.font().draw_set_halign(Monster.fa_center);
		
		Monster.draw_set_blend_mode(Monster.bm_add);
		if(stage == 3) {Monster.draw_ellipse_color(-640, -480, 1280, 960, 12632256, 65535, false); } // BREAK BUBBLE
		Monster.draw_ellipse_color(-640, -480, 1280, 960, 0, 0x808000, false); // BUBBLE
		Monster.draw_set_blend_mode(Monster.bm_normal);
		
		Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
		Monster.draw_set_blend_mode(Monster.bm_add);
		if(stage == 2) { Monster.draw_ellipse_color(-640, -480, 1280, 960, 0x808080, 0x004080, false); }
		Monster.draw_set_blend_mode(Monster.bm_normal);
		
		// Captions are drawn with gam1 as alpha. Alpha is set back to 1 afterwards so later
		// drawing is not faded.
		Monster.draw_set_alpha(gam1);
		Monster.font().draw_set_halign(Monster.fa_center);
		if(stage == 0) { Monster.font().draw_text(320, 0, "Who is this?"); }
		if(stage == 1) { Monster.font().draw_text(320, 0, "Who can this be!?"); }
		if(stage == 2) { Monster.font().draw_text(320, 0, "Could it be Hema Egg?"); }
		if(stage == 3) { Monster.font().draw_text(320, 0, "It is... SUPER SAWMAN!"); }
		Monster.draw_set_alpha(1);
	}
	public void alarmTriggered(int alarmIndex) {
		switch(alarmIndex) {
			case 0:
				this.alarm[0] = 10;
				// dir rises by 20 after every firing. The angles 0, 20, ..., 180 spawn ten
				// question marks 128 units out. At 200 the marks are destroyed, alarm 1 is armed
				// for 90 steps and stage becomes 1.
				if(!(dir < 181)) {
					this.alarm[0] = 0;
					for(Questionobject q : this.instances(Questionobject.class)) { q.destroy(); }
					this.alarm[1] = 90;
					stage = 1;
				} else {
					Questionobject i = instance_create(this.x + Monster.lengthdir_x(128, dir),
													   this.y + Monster.lengthdir_y(128, dir), Questionobject.class);
					i.image_angle = dir + 270; Monster.sound_play("sounddreia");
				}
				dir += 20.0;
				break;
			case 1:
				image_blend = Monster.c_white;
				// The lightning destroys itself after 3 steps, and alarm 2 restores the black
				// blend after the same delay, so the white flash is brief.
				new Objectliteningagagaa(400.0, 0.0); this.alarm[2] = 3;
				Monster.sound_play("soundviera");
				break;
			case 2: image_blend = Monster.c_black; this.alarm[3] = 30; break;
			case 3: gam1 = 1.0; this.alarm[4] = 150; Monster.sound_play("soundeina"); break;
			case 4:
				dir = 0;
				Monster.sound_play("sounddreia");
				// Every one of the ten iterations has dir between 0 and 180, so the whole ring is
				// spawned at once, this time with the exclamation sprite.
				for(int i = 0; i < 10; i++) {
					if(dir < 181.0) {
						Questionobject i2 = instance_create(this.x + Monster.lengthdir_x(128, dir),
															this.y + Monster.lengthdir_y(128, dir), Questionobject.class);
						i2.image_angle = dir + 270; i2.sprite = Monster.sprite_get("spriteexclamate"); stage = 1;
					} dir += 20.0;
				} Monster.sound_play("soundnulla"); image_index = 1; this.alarm[5] = 50;
				break;
			case 5:
				// Stage 2 switches the caption and adds the extra additive ellipse drawn over the
				// figure in render.
				stage = 2; gam1 = 1; for(Questionobject q : this.instances(Questionobject.class)) { q.destroy(); }
				this.alarm[6] = 150; image_index = 0; Monster.sound_play("soundeina"); Monster.sound_play("soundfunfa");
				break;
			case 6: this.alarm[7] = 60; phase = 1; break;
			case 7:
				gam1 = 1.0; image_blend = Monster.c_white; Monster.sound_play("soundeina"); stage = 3; image_index = 1; this.alarm[8] = 300;
				// Phase 2 is what lets Enter skip ahead. Otherwise alarm 8 moves to the next room
				// after 300 steps.
				Audio.playMusic(-1, SuperSawmanConstants.MUSIC_FADE_TIME, 30.0, "fanfare.mid"); Monster.sound_play("soundnulla"); Monster.sound_stop("soundzweia"); phase = 2;
				break;
			case 8: Monster.transition_kind(0); Monster.room_goto_next(); break;
			default: super.alarmTriggered(alarmIndex);
		}
	}
	public void handle(InEvent inEvent){
		switch(inEvent.eventType){
			case InEvent.EV_KEY_PRESS:
				switch(inEvent.code){
					case 13:
						// Enter is ignored until alarm 7 sets phase to 2.
						if(phase == 2){ Monster.transition_kind(0); Monster.room_goto_next(); }
						break;
					default: super.handle(inEvent);
				} break;
			default: super.handle(inEvent);
		}
	}
}
