/*
 * Plays a scripted 3D ending and also acts as the camera eye: render looks from its x, y, z toward
 * Cam's x, y and Camz. Creation sets gray fog, scatters 200 flames and arms the alarms. Begin-step
 * walks the eye through the stages held in move, while alarm 10 and stepImpl raise nice from 0 to
 * 1 to lift the fog, fade ground into grass and spawn plants. Recurring alarms 0, 1 and 2 keep
 * adding plants and switch buildings' phs to 1. When the global camera is not 0, the stages are
 * held and the view comes from Alternatecamera.
 */
package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.Texture;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.Calc;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;

public class Environmentobj1 extends Obj3DP {
	/**
	 * nice is the 0..1 regrowth progress behind the fog distance and the ground/grass blend;
	 * bogusdir is the orbit angle in degrees; hema and homa are the per-step rise amounts of the
	 * middle and final stages; Camz is the look-at height.
	 */
	public double nice, bogusdir, hema, homa, Camz;
	/**
	 * phs goes 0 (waiting), 1 (nice ramping), 2 (plants growing); move is the camera stage, and 10
	 * matches no stage once the room change is requested.
	 */
	public int phs, move;

	public Environmentobj1(double _x, double _y) {
		this(_x, _y, 1, false, false, true, "Water", null);
	}

	public Environmentobj1(double _x, double _y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(_x, _y, depth, persistent, solid, visible, spriteName, maskName);
	}

	public void createImpl() {
		// Alarms 0, 1 and 2 re-arm with these same periods in alarmTriggered, so they repeat every
		// 4, 15 and 32 steps.
		alarm[0] = 4;
		alarm[1] = 15;
		alarm[2] = 32;
		image_speed = 0.5;
		Monster.d3d_set_fog(true, Monster.c_gray, 1, 480);
		z = 72;
		for (int i = 0; i < 200; i++)
			new ObjFlamesPvj3d(64 + Calc.random(440), 64 + Calc.random(440));
		nice = 0;
		phs = 0;
		Monster.sound_loop("sndAntiwind");
		{
			Cam cam = instance(Cam.class);
			cam.x = 0;
			cam.y = 0;
		}
		Camz = 70;
		SuperSawmanGlobals.global.camera = 0;
		x = 32;
		y = 32;
		Monster.background_color(Monster.c_gray);
		move = 0;
		// After 60 steps alarm 11 sets move to 1 and the orbit begins.
		alarm[11] = 60;
		bogusdir = 315;
		hema = 0;
		homa = 1;
	}

	public void beginStepImpl() {
		Cam cam = instance(Cam.class);
		if (SuperSawmanGlobals.global.camera == 0) {

			if (move == 1) {
				// 45.25 is about 32·√2, the distance of the start point (32, 32) from the origin,
				// so the orbit starts where createImpl put the eye and sweeps 180 degrees, one per
				// step, from 315 down to 135.
				x = Monster.lengthdir_x(45.25, bogusdir);
				y = Monster.lengthdir_y(45.25, bogusdir);
				if (bogusdir > 135)
					bogusdir -= 1;
				else {
					move = 2;
					cam.move(64, 2);
				}
			}

			// The stage checks are separate ifs, so a stage entered above also runs its own block
			// in the same step.
			if (move == 2) {
				z += hema;
				Camz -= hema;
				// hema grows 0.05 per step until it passes 1 (about 20 steps), raising the eye and
				// lowering the look-at point equally; stage 3 then slows it back to zero.
				hema = hema + 0.05;
				if (hema > 1)
					move = 3;
			}

			if (move == 3) {
				z += hema;
				Camz -= hema;
				hema = hema - 0.05;
				if (hema < 0) {
					// 72 steps after the rise stops, alarm 10 starts the regrowth.
					alarm[10] = 72;
					move = 4;
				}
			}

			if (move == 5)
				z += 0.5;
			if (move == 6) {
				cam.setSpeed(cam.speed() / 1.5);
				setSpeed(speed() / 1.5);
				z += homa;
				homa += 0.2;
				Monster.background_color(Monster.c_white);
				// The fog end shrinks with the square of homa: 24000 at homa 1, 240 at homa 10.
				// homa climbs 0.2 per step, so the room change comes after about 45 steps.
				Monster.d3d_set_fog(true, Monster.c_white, 1, 24000 / (homa * homa));
				if (homa > 10) {
					move = 10;
					Monster.d3d_end();
					Monster.transition_kind(0);
					Monster.room_goto("Ending_After");
				}
			}
		} else {
			// Each alarm used here is pushed one step later per step, so the timed sequence stands
			// still while the alternate camera is active.
			alarm[0] += 1;
			alarm[1] += 1;
			alarm[2] += 1;
			alarm[8] += 1;
			alarm[9] += 1;
			alarm[10] += 1;
			alarm[11] += 1;
			alarm[12] += 1;
		}
	}

	public void stepImpl() {
		if (SuperSawmanGlobals.global.camera == 0) {
			if (phs == 1) {
				// nice rises 0.005 per step and reaches 1 after about 200 steps; then the first 10
				// flowers and 20 trees are placed once and phs moves to 2.
				if (nice < 1) {
					nice += 0.005;
				} else {
					if (phs == 1) {
						for (int i = 0; i < 10; i++)
							this.instance_create(Calc.random(960), Calc.random(1280), FlowerOBJ.class);
						for (int i = 0; i < 20; i++)
							this.instance_create(Calc.random(960), Calc.random(1280), TreeOBJ.class);
						Monster.sound_play("sndTree");
						Monster.sound_play("sndFlower");
					}
					phs = 2;
				}
			}

			if (move < 6) {
				// Fog end goes from 480 at nice 0 to 8480 at nice 0.5, and is switched off near 1;
				// from stage 6 on, begin-step owns the fog.
				if (nice < 0.99)
					Monster.d3d_set_fog(true, Monster.c_gray, 1, 480 + nice * 16000);
				else
					Monster.d3d_set_fog(false, 0, 0, 0);
			}
		}
	}

	public void render() {
		Cam cam = instance(Cam.class);
		{
			if (SuperSawmanGlobals.global.camera == 0) {
				Monster.d3d_set_projection(x, y, z, cam.x, cam.y, Camz, 0.1, 0.1, 1);
			} else {
				Alternatecamera alt = instance(Alternatecamera.class);
				Monster.d3d_set_projection(alt.x, alt.y, alt.z, cam.x, cam.y, Camz, 0, 0, 1);
			}
			Monster.draw_set_color(16777215);

			double t = 8;
			{
				// The wall is 16 wide, spans heights 64 to 80 around the origin, and is turned
				// square to the line from the origin to the eye; subimage 1 is used from stage 5
				// on.
				double dir = Monster.point_direction(0, 0, x, y) + 90;
				double size = t;
				double az = t * 2;
				double ax = Monster.lengthdir_x(size, dir);
				double ay = Monster.lengthdir_y(size, dir);
				Texture tex;
				tex = Monster.sprite_get("SawmanSPROEOA");
				Monster.d3d_draw_wall(-ax, -ay, 64 + az, ax, ay, 64, tex, (move < 5 ? 0 : 1), 1, 1);
			}
			Monster.d3d_draw_floor(0, 0, -2, 4800, 4800, -2, sprite, (int) image_index, 18, 16);
			// Grass and ground share one rectangle and cross-fade: at nice 0.5 grass has alpha
			// about 0.63 and ground about 0.62; ground stops at nice 0.99, when its alpha is about
			// 0.24.
			if (nice > 0) {
				Monster.draw_set_alpha(0.3 + (nice / 1.5));
				Texture tex = Monster.background_get("grasstx1");
				Monster.d3d_draw_floor(-128, -128, 0, 960, 1280, 0, tex, 0, 32 * 0.5, 32 * 0.375);
			}
			if (nice < 0.99) {
				Monster.draw_set_alpha(1 - (nice / 1.3));
				Texture tex = Monster.background_get("groundtx1");
				Monster.d3d_draw_floor(-128, -128, 0, 960, 1280, 0, tex, 0, 32 * 0.5, 32 * 0.375);
			}
			Monster.draw_set_alpha(1);
			Texture tex = Monster.background_get("realbgbg2");
			Monster.d3d_draw_wall(4800, 0, 2560, 4800, 4800, -256, tex, 0, 1, 1);
			Monster.d3d_draw_wall(0, 4800, 2560, 4800, 4800, -256, tex, 0, 1, 1);
			tex = Monster.background_get("forebergtx1");
			Monster.d3d_draw_wall(512, 1280, 192, 1024, 1280, -32, tex, 0, 1, 1);
			Monster.d3d_draw_wall(512, 1280, 192, 0, 1280, -32, tex, 0, 1, 1);

			EGL<?> egl = Game.game.roomManager.getEGL();

			// These hand-built quads use forebergtx1, the last texture put in tex; two lie flat at
			// height 64 and two slope down to height 0 at y = -160.
			egl.enableTexture2D(tex.getTexture(0), tex.getTextureWidth(), tex.getTextureHeight());
			ImmediateModeWrapper<?> im = egl.immediateMode();
			im.glBegin(false, 6, 3, false, 0, 2);
			Monster.d3d_vertex_texture(im, -3, -3, 64, 0, 1);
			Monster.d3d_vertex_texture(im, 32, -1, 64, 1, 1);
			Monster.d3d_vertex_texture(im, 32, 32, 64, 1, 0);
			Monster.d3d_vertex_texture(im, -3, 32, 64, 0, 0);
			im.next(6);
			Monster.d3d_vertex_texture(im, -32, 0, 64, 1, 1);
			Monster.d3d_vertex_texture(im, 2, -3, 64, 0, 1);
			Monster.d3d_vertex_texture(im, 0, 32, 64, 0, 0);
			Monster.d3d_vertex_texture(im, -32, 32, 64, 1, 0);
			im.next(6);
			Monster.d3d_vertex_texture(im, -32, 0, 64, 1, 1);
			Monster.d3d_vertex_texture(im, 0, 0, 64, 0, 1);
			Monster.d3d_vertex_texture(im, 0, -160, 0, 0, 0);
			Monster.d3d_vertex_texture(im, -32, -160, 0, 1, 0);
			im.next(6);
			Monster.d3d_vertex_texture(im, 32, -1, 64, 1, 1);
			Monster.d3d_vertex_texture(im, 0, 0, 64, 0, 1);
			Monster.d3d_vertex_texture(im, -1, -160, 0, 0, 0);
			Monster.d3d_vertex_texture(im, 32, -160, 0, 1, 0);
			im.glEnd();
		}
	}

	public void alarmTriggered(int num) {
		switch (num) {
			case 0:
				alarm[0] = 4;
				if (phs == 2) {

					// While fewer than 66 trees exist, each trigger adds 3 flowers and 1 tree, and
					// each sound plays with a 1 in 3 chance.
					if (instance_number(TreeOBJ.class) < 66) {
						for (int i = 0; i < 3; i++)
							this.instance_create(Calc.random(960), Calc.random(1280), FlowerOBJ.class);
						this.instance_create(Calc.random(960), Calc.random(1280), TreeOBJ.class);
						if (Math.floor(Calc.random(3)) == 0)
							Monster.sound_play("sndTree");
						if (Math.floor(Calc.random(3)) == 0)
							Monster.sound_play("sndFlower");
					}
				}
				break;

			case 1:
				alarm[1] = 15;
				if (phs > 0) {
					{
						// mog lets only the first building still at phs 0 switch, so each trigger
						// activates at most one Buildingobj2 and one Buildingobj3.
						boolean mog = false;
						for (Buildingobj2 b : this.<Buildingobj2> instances(Buildingobj2.class)) {
							if ((!mog) && (b.phs == 0)) {
								b.phs = 1;
								if (Calc.random(1) < 0.6)
									Monster.sound_play("sndHouse1");
								mog = true;
							}
						}
					}
					{
						boolean mog = false;
						for (Buildingobj3 b : this.<Buildingobj3> instances(Buildingobj3.class)) {
							if ((!mog) && (b.phs == 0)) {
								b.phs = 1;
								if (Calc.random(1) < 0.6)
									Monster.sound_play("sndHouse1");
								mog = true;
							}
						}
					}
				}
				break;
			case 2:
				alarm[2] = 32;
				if (phs > 0) {
					// Blue is set only before stage 6, so it does not fight the white of the final
					// climb.
					if (move < 6)
						Monster.background_color(Monster.c_blue);
					{
						boolean mog = false;
						for (Buildingobj1 b : this.<Buildingobj1> instances(Buildingobj1.class)) {
							if ((!mog) && (b.phs == 0)) {
								b.phs = 1;
								if (Calc.random(1) < 0.5 && move < 4)
									Monster.sound_play("sndHouse2");
								mog = true;
							}
						}
					}
				}
				break;
			case 8:
				Monster.sound_stop("sndAntiwind");
				break;
			// Alarms 10, 9 and 8 form a chain: fog sound, then ambient sound 40 steps later, then
			// the wind loop stops 40 steps after that.
			case 9:
				Monster.sound_play("sndAmbient");
				alarm[8] = 40;
				break;
			case 10:
				phs = 1;
				Monster.sound_play("sndFog");
				alarm[9] = 40;
				for (ObjFlamesPvj3d b : this.<ObjFlamesPvj3d> instances(ObjFlamesPvj3d.class))
					b.alarm[0] = (short) (60 + Calc.random(90));
				break;
			case 11:
				move = 1;
				break;
			case 12:
				move = 6;
				break;
			default:
				super.alarmTriggered(num);
				break;
		}
	}
}
