/*
 * Runs a hammer-swinging vehicle with 150 life that starts attacking once the player comes within
 * 160 pixels of its left side, fading the music as it does. Alarm 0 drives phs through the swing:
 * 1 starts the animation, 2 waits for the strike frame, and 3 to 6 step the frames back one per
 * backtime. Below 50 life it swings faster and schedules helper arrivals, and on death it is
 * replaced by the next stage.
 */
package owg.lgm.supersawman.enema;

import audio.Audio;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.HaemBotArrive;
import owg.lgm.supersawman.Knuxomgsign;
import owg.lgm.supersawman.Objectheambotsign;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanScripts;
import owg.lgm.supersawman.bulet.HammerKill;
import owg.lgm.supersawman.death.Disapp;

public class Death_Egg_C extends Enemycounter {
	public Death_Egg_C(double x, double y) {
		this(x, y, -20, false, false, true, "Death_Eggvehicle", "Death_Eggvehicle");
	}

	public Death_Egg_C(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	
	/**
	 * hema marks that the low-life speed-up has already been applied; backtime is the delay in
	 * steps between recoil frames.
	 */
	public int phs, hema, backtime;
	public double hitspeed;
	
	@Override
	public void createImpl() {
		life = 150;
		this.phs = 0;
		image_speed = 0;
		hitspeed = 0.25;
		hema = 0;
		backtime = 5;
	}

	@Override
	public void stepImpl() {
		Sawman sawman = instance(Sawman.class);
		if (sawman.x > x - 160 && phs == 0) {
			phs = 1;
			sprite = Monster.sprite_get("Death_EggHammer4");
			image_index = 0;
			image_speed = 0;
			alarm[0] = 30;
			Monster.sound_play("swordsound1");
			SuperSawmanScripts.createDisapp(this);
			Disapp i = instance_create(x + 88, y - 100, Disapp.class);
			i.sprite = Monster.sprite_get("Deathglore");
			i.image_angle = 0;
			i.setDepth(-30);
			i.image_speed = image_speed;
			i.setVisible(isVisible());
			i.image_alpha = image_alpha;
			i.image_index = image_index;
			i.image_blend = image_blend;
			i.image_xscale = image_xscale;
			i.image_yscale = image_yscale;

			Audio.fadeMusic(SuperSawmanConstants.MUSIC_VOLUME, SuperSawmanConstants.MUSIC_FADE_TIME);
		}
		if (phs == 2) {
			// The strike lands when the animation passes frame 4, and stopping image_speed hands
			// the frames over to alarm 0.
			if (image_index > 4) {
				phs = 3;
				new HammerKill(x + 0, y + 0);
				Monster.sound_play("clanksoundaz");
				alarm[0] = 3;
				image_speed = 0;
			}
		}
		if (phs == -1) {
			image_index = 0;
			image_speed = 0;
		}
		if (life < 50) {
			if (hema == 0) {
				hitspeed = 0.6;
				backtime = 3;
				alarm[11] = 45;
			}
			hema = 1;
		}
	}

	@Override
	public void endStepImpl() {
		if (life < 0) {
			new Death_Egg_D(x + 0, y + 0);
			HaemBotArrive h = instance(HaemBotArrive.class);
			// The helper's four alarms are set to 0 before the next stage takes over.
			h.alarm[0] = 0;
			h.alarm[1] = 0;
			h.alarm[2] = 0;
			h.alarm[3] = 0;
			destroy();
		}
	}

	@Override
	public void render() {
		Monster.draw_sprite_ext(sprite, image_index, x, y,
					image_xscale, image_yscale,
					image_angle, image_blend, image_alpha);
		if (phs == -1) {
			Monster.draw_sprite(Monster.sprite_get("Death_EggFace"), image_index, x + -3, y + 0);
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
		// Branches run from 6 down to 1, so each firing steps one frame back. Only the 6 branch
		// falls through into the 1 branch, which starts the next swing at once.
		if (phs == 6) {
			phs = 1;
			alarm[0] = (short) backtime;
			image_index = 0;
		}
		if (phs == 5) {
			phs++;
			alarm[0] = (short) backtime;
			image_index = 1;
		}
		if (phs == 4) {
			phs++;
			alarm[0] = (short) backtime;
			image_index = 2;
		}
		if (phs == 3) {
			image_index = 3;
			alarm[0] = (short) backtime;
			phs++;
		}
		if (phs == 1) {
			Monster.sound_play("throwsound2");
			new Knuxomgsign(x + 0, y + 0);
			image_speed = hitspeed;
			phs = 2;
		}
		break;
		case 1:
		// Resetting to idle lets the proximity check in the step start a fresh attack, and the
		// helper is held off for 150 steps.
		phs = 0;
		alarm[0] = 2;
		instance(HaemBotArrive.class).alarm[1] = 150;
		break;
		case 11:
		new HaemBotArrive(-64, 280);
		new Objectheambotsign(320, 240);
		break;
		default: super.alarmTriggered(alarmIndex);
		}
	}

}
