/*
 * Plays a short death sequence: creation adds 25 to the score, sets alarm 0 to 60 and plays a
 * sound. While the instance lives, each step spawns a Smoke and a Brick at its position and plays
 * another sound, and render stacks two sprites at the same frame. When alarm 0 fires, it removes
 * itself and leaves a Biglisht.
 */
package owg.lgm.supersawman.death;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Biglisht;
import owg.lgm.supersawman.Brick;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Smoke;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class Deadbussman extends Enemycounter {
	
	public Deadbussman(double x, double y) {
		this(x, y, 0, false, false, true, "mogenexplosion", null);
	}
	
	public Deadbussman(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	public void createImpl() {
		SuperSawmanGlobals.global.score+=25;
		alarm[0]=60;
		Monster.sound_play("mogensound3");
		life=0;
	}
	public void stepImpl() {
		new Smoke(x,y);
		new Brick(x,y);
		Monster.sound_play("bloodsound2");
	}

	public void render() {
		Monster.draw_sprite(Monster.sprite_get("mogenexplosion"), image_index, x, y);
		Monster.draw_sprite(Monster.sprite_get("deadsewer"), image_index, x, y);
	}

	public void alarmTriggered(int alarmIndex) {
		switch(alarmIndex) {
		case 0:
			destroy();
			new Biglisht(x, y);
			break;
		default:
			super.alarmTriggered(alarmIndex);
		}
	}
	
}
