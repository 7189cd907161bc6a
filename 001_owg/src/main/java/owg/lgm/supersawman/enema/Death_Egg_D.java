/*
 * Runs the final stage after the hammer stage dies: it hops, or in room26 lands at once, onto the
 * floor at y 348, destroying helper bots, then after alarm 2 becomes a bouncing, spinning
 * projectile in phs 5. Repeating alarms 3, 4 and 5 throw objects, drain 5 life per 30 steps
 * through a Killit, and pull it toward the player. Ground collisions bounce it. At negative life
 * it slides toward the top centre before the escape object is created.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Burnobject;
import owg.lgm.supersawman.ExplosionMogen;
import owg.lgm.supersawman.Flamesnake;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.HaemBotArrive;
import owg.lgm.supersawman.Killit;
import owg.lgm.supersawman.Knuxomgsign;
import owg.lgm.supersawman.ObjectCLANK;
import owg.lgm.supersawman.ObjectTakSign;
import owg.lgm.supersawman.Sawman;
import owg.lgm.supersawman.accessories.SuperSawmanScripts;
import owg.lgm.supersawman.bulet.Takwarf;
import owg.lgm.supersawman.death.ObjectD_Escape;
import owg.util.Calc;
import owg.util.data.UnorderedPair;

public class Death_Egg_D extends Death_Egg_C {
	static {
		// Adds the Ground pairing that collide below handles.
		Game.game.collisions.add(new UnorderedPair<>(Death_Egg_D.class, Ground.class));
	}
	
	public Death_Egg_D(double x, double y) {
		this(x, y, -20, false, false, true, "Death_Eggvehicle", "Death_EggGround");
	}

	public Death_Egg_D(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}


	@Override
	public void createImpl() {
		alarm[5] = 60;
		life = 200;
		alarm[3] = 90;
		this.phs = 0;
		new ExplosionMogen(x + 0, y + -60);
		alarm[4] = 30;
		// room26 skips the hop: it runs the same landing steps as the step method and starts the
		// rampage after 72 steps, instead of waiting on alarms 0 and 1.
		if (Monster.room().name.equals("room26")) {
			y = 348;
			alarm[2] = 72;
			Monster.sound_play("clanksoundaz");
			Monster.sound_play("explosionsound2", false);
			for (HaemBotArrive h : instances(HaemBotArrive.class)) {
				new ExplosionMogen(h.x + 0, h.y + 0);
				h.destroy();
			}
			vspeed = 0;
			this.phs = 1;
			new ObjectCLANK(x + 0, y + 0);
		} else {
			alarm[0] = 15;
			image_yscale = 0.75;
		}
		image_speed = 0;
		Monster.sound_play("damagesound2");
	}

	@Override
	public void stepImpl() {
		// In the rampage, gravity of 1 is added before the speed is read, then the speed is
		// clamped to 8 to 12, which also bounds the 16-unit pull from alarm 5.
		if (this.phs == 5) {
			if (Math.floor(Calc.random(89)) == 0) {
				new Flamesnake(x + 0, y + 0);
			}
			vspeed += 1;
			if (Math.floor(Calc.random(4)) == 0) {
				new ExplosionMogen(x + 0, y + 0);
			}
			double speed = speed();
			if (speed > 12) {
				setSpeed(12);
			}
			if (speed < 8) {
				setSpeed(8);
			}
			image_angle += 10;
			new Knuxomgsign(x + 0, y + 0);
			if (Math.floor(Calc.random(3)) == 0) {
				Monster.sound_play("explosionsound2", false);
			}
			SuperSawmanScripts.createDisapp(this);
			motion_add(Calc.random(360), 0.2);
		}
		if (phs == 0) {
			// This lands the hop from alarms 0 and 1, and only while the vehicle is falling below
			// y 300.
			if (y > 300) {
				if (vspeed > 0) {
					y = 348;
					Monster.sound_play("clanksoundaz");
					Monster.sound_play("explosionsound2", false);
					for (HaemBotArrive h : instances(HaemBotArrive.class)) {
						new ExplosionMogen(h.x + 0, h.y + 0);
						h.destroy();
					}
					vspeed = 0;
					this.phs = 1;
					new ObjectCLANK(x + 0, y + 0);
					return;
				}
			}
		}
	}

	@Override
	public void endStepImpl() {
		if (life < 0) {
			// Each step halves the distance to x 320 and halves y, drawing the vehicle toward the
			// top centre for about 40 steps of falling life.
			x = (320 + x) / 2;
			y = y / 2;
			life += -1;
			if (life < -40) {
				for (Killit k : instances(Killit.class)) {
					k.destroy();
				}
				ObjectD_Escape i = instance_create(x, y - 60, ObjectD_Escape.class);
				i.ygoal = instance(Sawman.class).ystart - 50;
				i.die = 1;
				destroy();
				return;
			}
		}
	}
	@Override
	public void render() {
		Monster.draw_sprite_ext(sprite, image_index,
				x, y,
				image_xscale, image_yscale,
				image_angle, image_blend,
				image_alpha);
	}
	
	@Override
	public void outsideRoom() {
		if (phs == 5) {
			// Leaving the room during the rampage puts it back at x 0 when the random value floors
			// to zero, otherwise at 740, at a height from 32 to 160.
			if (Math.floor(Calc.random(1)) == 0) {
				x = 0;
			} else {
				x = 740;
			}
			y = 32 + Calc.random(128);
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
		image_yscale = 1;
		Monster.sound_play("myerghsound");
		// Alarm 0 launches it upward, alarm 1 moves it over the helper and drops it, and alarm 2
		// follows 150 steps later.
		vspeed = -32;
		alarm[1] = 30;
		break;
		case 1:
		vspeed =  32;
		x = instance(HaemBotArrive.class).x;
		alarm[2] = 150;
		break;
		case 2:
		motion_set(Calc.random(360), 10);
		this.phs = 5;
		Monster.sound_play("myerghsound");
		new Burnobject(40, 0);
		break;
		case 3:
		if (this.phs == 5) {
			new ObjectTakSign(700 - x, 480 - x);
			Monster.sound_play("throwsound1");
			new Takwarf(x + 0, y + 0);
			Monster.sound_play("thundersound1");
		}
		alarm[3] = 13;
		break;
		case 4:
		// With re-arming every 30 steps, this drain alone uses up 200 life in about 1200 steps.
		alarm[4] = 30;
		for (Killit k : instances(Killit.class)) {
			k.destroy();
		}
		if (this.phs == 5) {
			new Killit(x + -64, y + 0);
			life += -5;
		}
		break;
		case 5:
		alarm[5] = 60;
		if (this.phs == 5) {
			Sawman sawman = instance(Sawman.class);
			motion_add(
				Monster.point_direction(x, y, sawman.x, sawman.y),
				16);
		}
		break;
		default: super.alarmTriggered(alarmIndex);
		}
	}

	@Override
	public void collide(Entity other) {
		if (other instanceof Ground) {
			// The position is restored first. In the rampage the vehicle then bounces and is
			// raised 64 pixels; if that spot is not free, it moves down one pixel at a time, at
			// most 80, until it is, then ends 2 pixels higher.
			revertPosition();
			if (this.phs == 5) {
			move_bounce_solid(false);
			// Lift up, then step down until touching the ground
			y += -64;
			for (int i = 0; i < 80; i++) {
				if (place_free(x, y)) {
					break;
				}
				y += 1;
			}
			y += -2;
				Monster.sound_play("clanksoundaz");
				return;
			}
		} else {
			super.collide(other);
		}
	}

}
