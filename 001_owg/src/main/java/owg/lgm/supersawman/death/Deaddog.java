/*
 * Defines a falling dead body that scores 4, takes a tenth of Sawhead velocity, and on Ground
 * calls revertPosition before bouncing. A moving Sawarm whose tip lands within 16 units of the
 * body's origin splits it into two Deadfraction2 pieces. The pieces sit on opposite sides of a
 * line along the arm's angle and fly apart perpendicular to it.
 */
package owg.lgm.supersawman.death;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.Ground;
import owg.lgm.supersawman.Sawarm;
import owg.lgm.supersawman.Sawhead;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.Calc;
import owg.util.data.UnorderedPair;

public class Deaddog extends Entity {
	
	static {
		// Registration runs once on class initialisation; these pairs route Sawhead, Sawarm and
		// Ground hits into collide.
		Game.game.collisions.add(new UnorderedPair<>(Deaddog.class,Sawhead.class));
		Game.game.collisions.add(new UnorderedPair<>(Deaddog.class,Sawarm.class));
		Game.game.collisions.add(new UnorderedPair<>(Deaddog.class,Ground.class));
	}
	
	public Deaddog(double x, double y) {
		this(x, y, 0, false, false, true, "deathdogdead", null);
	}

	public Deaddog(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
			String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	public void createImpl() {
		Monster.sound_play("bloodsound2");
		image_speed=0.3;
		friction=0.1;
		SuperSawmanGlobals.global.score+=4;
	}

	public void stepImpl() {
		// Adds 0.34 gravity while the space just below the next move is free, and removes the body
		// once it is below the room.
		if(place_free(x+0,y+vspeed+1))
			vspeed+=0.34;
		else vspeed=0;
		if(y>Monster.room_height())
			destroy();
	}

	public void collide(Entity other) {
		if(other instanceof Sawhead) {
			hspeed+=other.hspeed/10;
			vspeed+=other.vspeed/10;
		} else if(other instanceof Sawarm) {
			if(other.image_speed>0 && Calc.dist(x, y, other.x+Monster.lengthdir_x(32, other.image_angle), other.y+Monster.lengthdir_y(32, other.image_angle))<16) {
				Deadfraction2 i= instance_create(x, y, Deadfraction2.class);
				i.sprite=sprite;
				double dir = other.image_angle;
				// The first piece uses half the sprite diagonal, so a 30 by 40 sprite gives 25,
				// while the second piece below uses 30 + 40 = 70.
				double dist = Calc.dist(0, 0, sprite_width(), sprite_height())/2;
				i.x1 = sprite_xoffset() + Monster.lengthdir_x(dist, dir);
				i.y1 = sprite_yoffset() + Monster.lengthdir_y(dist, dir);
				i.x2 = sprite_xoffset() + Monster.lengthdir_x(dist, dir + 180);
				i.y2 = sprite_yoffset() + Monster.lengthdir_y(dist, dir + 180);
				// Corners 3 and 4 shift dist to the +90 side of the cut, the same side this piece
				// flies toward.
				i.x3 = sprite_xoffset() + i.x1 + Monster.lengthdir_x(dist, dir + 90);
				i.y3 = sprite_yoffset() + i.y1 + Monster.lengthdir_y(dist, dir + 90);
				i.x4 = sprite_xoffset() + i.x2 + Monster.lengthdir_x(dist, dir + 90);
				i.y4 =  sprite_yoffset() + i.y2 + Monster.lengthdir_y(dist, dir + 90);
				i.setSpeed(3+Calc.random(4));
				i.setDirection(other.image_angle+90);
				i.vspeed-=3;
				
				i= instance_create(x, y, Deadfraction2.class);
				i.sprite=sprite;
				dir = other.image_angle;
				dist = sprite_width()+sprite_height();
				i.x1 = sprite_xoffset() + Monster.lengthdir_x(dist, dir);
				i.y1 = sprite_yoffset() + Monster.lengthdir_y(dist, dir);
				i.x2 = sprite_xoffset() + Monster.lengthdir_x(dist, dir + 180);
				i.y2 = sprite_yoffset() + Monster.lengthdir_y(dist, dir + 180);
				// The second piece mirrors the first onto the +270 side and moves that way.
				i.x3 = sprite_xoffset() + i.x1 + Monster.lengthdir_x(dist, dir + 270);
				i.y3 = sprite_yoffset() + i.y1 + Monster.lengthdir_y(dist, dir + 270);
				i.x4 = sprite_xoffset() + i.x2 + Monster.lengthdir_x(dist, dir + 270);
				i.y4 =  sprite_yoffset() + i.y2 + Monster.lengthdir_y(dist, dir + 270);
				i.setSpeed(3+Calc.random(4));
				i.setDirection(other.image_angle+270);
				i.vspeed-=3;
				destroy();
			}
		} else if(other instanceof Ground) {
			revertPosition();
			move_bounce_solid(false);
		} else super.collide(other);
	}

}
