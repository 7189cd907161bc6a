/*
 * Represents a round piece that falls to a floor and is cut into two smaller pieces by a moving
 * Sawarm. Each instance covers the arc dir1..dir2. render draws that arc and also recomputes aie,
 * which stepImpl adds to groundy to find where falling stops. collide destroys the piece and
 * creates two new ones, setting their arcs after instance_create returns. Any new piece narrower
 * than 2 degrees becomes an Explosion.
 */
package owg.lgm.supersawman.eggslice2;

import com.jogamp.opengl.GL3;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.Sprite;
import owg.lgm.supersawman.Explosion;
import owg.lgm.supersawman.Objsliceaeaeae;
import owg.lgm.supersawman.Sawarm;
import owg.util.Calc;
import owg.util.data.UnorderedPair;
import owg.util.opengl.EGL3;
import owg.util.opengl.ImmediateModeWrapper;

public class Objectdeadegg extends Entity {

	static {
		Game.game.collisions.add(new UnorderedPair<>(Objectdeadegg.class, Sawarm.class));
	}
	
	public Objectdeadegg(double x, double y) {
		this(x, y, 0, false, false, true, "spritedeadegg", null);
	}

	public Objectdeadegg(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		dir1 = 0.0;
		dir2 = 360.0;
		me = 0;
		dir = 0.0;
		new Objsliceaeaeae(0.0, 0.0);
		friction = 0.2;
		// Launches the piece at speed 8 in a random direction.
		motion_set(Calc.random(360.0), 8.0);
		// groundy + aie is the height where falling stops; the starting aie of -50 is what render
		// computes for a full 0..360 arc, giving 270.
		groundy = 320.0;
		aie = -50.0;
		life = 10000.0;
	}

	@Override
	public void stepImpl() {
		// Above the threshold, 0.4 gravity is added per step; otherwise the piece stops, and the
		// clank sounds only on the landing step because vspeed is zeroed right after.
		if (y < groundy + aie) {
			vspeed += 0.40;
		} else {
			if (vspeed > 0.5) {
				Monster.sound_play("clanksoundaz");
			}

			vspeed = 0.0;
		}
	}

	@Override
	public void render() {
		Monster.draw_set_color(0xffffff);
		// aie ends as the smallest 50*sin taken at dir1 and after each 10-degree step, e.g. arc
		// 0..360 has n = 36, reaches 270 and yields -50.
		aie = Math.sin(Calc.toRad(dir1)) * 50.0;
		Sprite spr = Monster.sprite_get("spritedeadegg");
		int tex = spr.getTexture(0);
		EGL3 egl = Game.game.roomManager.getEGL();
		egl.enableTexture2D(tex, spr.getTextureWidth(), spr.getTextureHeight());

		final ImmediateModeWrapper<GL3> im = egl.immediateMode();

		// The remaining piece is drawn as a fan from the centre over the arc dir1..dir2
		im.glBegin(false, GL3.GL_TRIANGLE_FAN, 2, false, 0, 2);
		double ax = 0.0, ay = 0.0, absdir = dir1, u = 192, v = 192;

		// With ax = ay = 0 this is 192/384 = 0.5, the texture centre; rim points use 0.5 +
		// offset/128, so the radius of 64 spans 0..1.
		im.glTexCoord2d(u / 384.0 + ax / 128.0, v / 384.0 + ay / 128.0);
		im.glVertex2d(x + ax, y + ay);

		// One rim vertex per whole 10 degrees from dir1, then a closing vertex exactly at dir2:
		// arc 0..95 gives n = 9 (0 to 80) plus 95.
		int n = (int) Math.floor(Math.abs(dir1 - dir2) / 10.0);
		for (int i = 0; i < n; i++) {
			ax = Monster.lengthdir_x(64.0, absdir);
			ay = Monster.lengthdir_y(64.0, absdir);
			im.glTexCoord2d(0.5 + ax / 128.0, 0.5 + ay / 128.0);
			im.glVertex2d(x + ax, y + ay);
			
			absdir += 10.0;
			if (Math.sin(Calc.toRad(absdir)) * 50.0D < aie) {
				aie = Math.sin(Calc.toRad(absdir)) * 50.0D;
			}
		}
		absdir = dir2;
		ax = Monster.lengthdir_x(64.0, absdir);
		ay = Monster.lengthdir_y(64.0, absdir);

		im.glTexCoord2d(0.5 + ax / 128.0, 0.5 + ay / 128.0);
		im.glVertex2d(x + ax, y + ay);

		im.glEnd();
	}
	
	@Override
	public void collide(Entity other) {
		if (other instanceof Sawarm) {
			// Only a saw with image_speed above 0 cuts; otherwise the return below ignores the
			// contact.
			if (other.image_speed > 0.0) {
				// The cut angle is tried as image_angle + 180 first, then image_angle, and must
				// lie strictly inside the arc.
				dir = other.image_angle + 180.0;
				if (dir > dir1 && dir < dir2) {
					destroy();
					Monster.sound_play("carcrashsound1");
					// Given the enclosing check, this piece gets dir1..dir and the next one
					// dir..dir2, e.g. arc 0..360 cut at 270 yields 0..270 and 270..360.
					Objectdeadegg i = instance_create(x, y, Objectdeadegg.class);

					if (dir > dir1) {
						i.dir1 = dir1;
						i.dir2 = dir;
					} else {
						i.dir1 = dir;
						i.dir2 = dir1;
					}

					// A sliver under 2 degrees is removed at once and replaced by an Explosion 32
					// pixels from the centre along the cut.
					if (Math.abs(i.dir2 - i.dir1) < 2.0) {
						i.destroy();
						instance_create(i.x + Monster.lengthdir_x(32.0, dir), i.y + Monster.lengthdir_y(32.0, dir),
								Explosion.class);
					}

					i = instance_create(x, y, Objectdeadegg.class);

					if (dir > dir2) {
						i.dir1 = dir2;
						i.dir2 = dir;
					} else {
						i.dir1 = dir;
						i.dir2 = dir2;
					}

					if (Math.abs(i.dir2 - i.dir1) < 2.0) {
						i.destroy();
						instance_create(i.x + Monster.lengthdir_x(32.0, dir), i.y + Monster.lengthdir_y(32.0, dir),
								Explosion.class);
					}

					// Each piece creates an Objsliceaeaeae in createImpl; after a split every
					// existing one is removed.
					for (Objsliceaeaeae e : instances(Objsliceaeaeae.class)) {
						e.destroy();
					}
				} else {
					dir = other.image_angle;
					if (dir > dir1 && dir < dir2) {
						destroy();
						Monster.sound_play("carcrashsound1");

						Objectdeadegg i = instance_create(x, y, Objectdeadegg.class);

						if (dir > dir1) {
							i.dir1 = dir1;
							i.dir2 = dir;
						} else {
							i.dir1 = dir;
							i.dir2 = dir1;
						}

						if (Math.abs(i.dir2 - i.dir1) < 2.0) {
							i.destroy();
							instance_create(i.x + Monster.lengthdir_x(32.0, dir), i.y + Monster.lengthdir_y(32.0, dir),
									Explosion.class);
						}

						i = instance_create(x, y, Objectdeadegg.class);

						if (dir > dir2) {
							i.dir1 = dir2;
							i.dir2 = dir;
						} else {
							i.dir1 = dir;
							i.dir2 = dir2;
						}

						if (Math.abs(i.dir2 - i.dir1) < 2.0) {
							i.destroy();
							instance_create(i.x + Monster.lengthdir_x(32.0, dir), i.y + Monster.lengthdir_y(32.0, dir),
									Explosion.class);
						}

						for (Objsliceaeaeae e : instances(Objsliceaeaeae.class)) {
							e.destroy();
						}
					}
				}
			} else {
				return;
			}
		} else {
			super.collide(other);
		}
		
	}
	
	double dir1;
	double dir2;
	double dir;
	double groundy;
	double aie;
	double life;
	int me;
}
