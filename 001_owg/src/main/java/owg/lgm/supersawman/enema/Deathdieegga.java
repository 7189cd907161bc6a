/*
 * Plays the egg's death animation at half speed while drifting left one pixel per step. When the
 * animation ends it leaves a dead egg and an explosion, clears the global music and stops all
 * audio, then plays one last explosion sound.
 */
package owg.lgm.supersawman.enema;

import audio.Audio;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.ExplosionMogen;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.death.ObjectD_Escape;
import owg.lgm.supersawman.eggslice2.Objectdeadegg;

public class Deathdieegga extends ObjectD_Escape {

	public Deathdieegga(double x, double y) {
		this(x, y, -50, false, false, true, "Death_EggDIE", null);
	}

	public Deathdieegga(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override()
	public void createImpl() {
		image_speed = 0.5;
		new ExplosionMogen(x + 0, y + 0);
		hspeed = -1;
	}

	/**
	 * The empty step and outsideRoom replace the escape object's behaviour, so only the animation
	 * and the drift run.
	 */
	@Override()
	public void stepImpl() {

	}

	@Override()
	public void animationEnd() {
		new Objectdeadegg(x + 0, y + 0);
		new ExplosionMogen(x + 0, y + 0);
		destroy();
		SuperSawmanGlobals.global.music = null;
		Audio.audio.stopAll();
		Monster.sound_play("explosionsound3");
	}

	@Override
	public void outsideRoom() {
	}

}
