/*
 * Defines a falling piece of a cut body, drawn as one textured quad whose four corners are given
 * in texture pixels. It falls with 0.34 gravity, takes a tenth of Sawhead velocity, steps back and
 * bounces on Ground, is removed below the room, and adds 10 to the score when created.
 */
package owg.lgm.supersawman.death;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawhead;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.data.UnorderedPair;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;

public class Deadfraction extends Entity {
	
	static {
		Game.game.collisions.add(new UnorderedPair<>(Deadfraction.class,Sawhead.class));
		Game.game.collisions.add(new UnorderedPair<>(Deadfraction.class,Ground.class));
	}
	
	public Deadfraction(double x, double y) {
		this(x, y, 0, false, false, true, "deathdogdead", null);
	}
	
	public Deadfraction(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
			String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	/**
	 * Quad corners in the sprite's texture pixels. createImpl fills in the full texture rectangle,
	 * and Deadbanaan and Deadfat overwrite them after instance_create with their own cut quad.
	 */
	double x1, y1, x2, y2,x3, y3, x4, y4;

	public void createImpl() {
		Monster.sound_play("bloodsound2");
		image_speed=0.3;
		friction=0.1;
		x1=0; y1=0; x2=sprite.getTextureWidth(); y2=0; x3=sprite.getTextureWidth(); y3=sprite.getTextureHeight(); x4=0; y4=sprite.getTextureHeight();
		SuperSawmanGlobals.global.score+=10;
	}

	public void stepImpl() {
		if(place_free(x+0,y+vspeed+1))
			vspeed+=0.34;
		else vspeed=0;
		if(y>Monster.room_height())
			destroy();
	}
	
	public void render() {
		Monster.draw_set_color(0xffffff);
		// The texture frame is picked by truncating image_index.
		int tex =  sprite.getTexture((int)image_index);
		EGL<?> egl = Game.game.roomManager.getEGL();
		egl.enableTexture2D(tex, sprite.getTextureWidth(), sprite.getTextureHeight());
		ImmediateModeWrapper<?> im = egl.immediateMode();
		im.glBegin(false, 6, 2, false, 0, 2);
			// Each corner maps to texture coordinate corner divided by texture size and to screen
			// position x minus the x-offset plus the corner, so the default rectangle draws the
			// whole sprite with its origin at x, y.
			im.glTexCoord2d(x1/sprite.getTextureWidth(), y1/sprite.getTextureHeight());
			im.glVertex2d(x - sprite_xoffset() + x1, y - sprite_yoffset() + y1);
			im.glTexCoord2d(x2/sprite.getTextureWidth(), y2/sprite.getTextureHeight());
			im.glVertex2d(x - sprite_xoffset() + x2, y - sprite_yoffset() + y2);
			im.glTexCoord2d(x3/sprite.getTextureWidth(), y3/sprite.getTextureHeight());
			im.glVertex2d(x - sprite_xoffset() + x3, y - sprite_yoffset() + y3);
			im.glTexCoord2d(x4/sprite.getTextureWidth(), y4/sprite.getTextureHeight());
			im.glVertex2d(x - sprite_xoffset() + x4, y - sprite_yoffset() + y4);
		im.glEnd();
	}
	
	public void collide(Entity other) {
		if(other instanceof Sawhead) {
			hspeed+=other.hspeed/10;
			vspeed+=other.vspeed/10;
		} else if(other instanceof Ground) {
			revertPosition();
			move_bounce_solid(false);
		} else super.collide(other);
	}
	
}
