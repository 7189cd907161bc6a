/*
 * Runs an explosion that counts as an Enemycounter: on creation it starts a 120-step timer, throws
 * a SawThrow 32 pixels above, plays a sound, adds 10 to the score and sets life to 0. Every step
 * until then it emits Smoke and Brick and plays a blood sound. It renders two sprites at the same
 * frame, and when the timer fires it destroys itself and leaves a Biglisht in its place.
 */
package owg.lgm.supersawman.death;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Biglisht;
import owg.lgm.supersawman.Brick;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.SawThrow;
import owg.lgm.supersawman.Smoke;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class Deadmogen extends Enemycounter {
	public Deadmogen(double x, double y) {
		this(x, y, 0, false, false, true, "mogenexplosion", null);
	}
	
	public Deadmogen(double x, double y, int depth, boolean persistent, boolean solid,
			boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}
	@Override
	public void createImpl() {
		alarm[0] = 120;
		new SawThrow(x + 0, y + -32);
		Monster.sound_play("mogensound3");
		SuperSawmanGlobals.global.score+=10;
		life = 0;
	}
	@Override
	public void stepImpl() {
		// Smoke emitter.
		new Smoke(x + 0, y + 0);
		new Brick(x + 0, y + 0);
		Monster.sound_play("bloodsound2");
		// End: Smoke emitter.
	}
	@Override
	public void render() {
		// Both sprites share image_index so the overlay stays in step with the explosion
		// animation.
		Monster.draw_sprite(Monster.sprite_get("mogenexplosion"), image_index, x + 0, y + 0);
		Monster.draw_sprite(Monster.sprite_get("sprite45"), image_index, x + 0, y + 0);
	}
	@Override
	public void alarmTriggered(int alarmIndex) {
		switch(alarmIndex){
			case 0:
				destroy();
				new Biglisht(x + 0, y + 0);
				break;
			default:
				super.alarmTriggered(alarmIndex);
		}
	}
}
