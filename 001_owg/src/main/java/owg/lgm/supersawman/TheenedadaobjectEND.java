/*
 * Shows the end sign and fades it from full brightness toward black before switching to the
 * briefing screen. While the fade runs, stepImpl lowers gamma and keeps pushing alarm 0 back to
 * 180. Alarm 0 therefore only counts down once gamma is 0.01 or less. When it fires, the sign
 * hides, the ambient sound and global music stop, Briefing.mid starts and background 0 is shown.
 */
package owg.lgm.supersawman;

import audio.Audio;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class TheenedadaobjectEND extends Entity implements InListener{
	double gamma;

	public TheenedadaobjectEND(double x, double y) {
		this(x, y, 0, false, false, true, "spriteENDSIGN", null);
	}
	public TheenedadaobjectEND(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		gamma = 1.0;
	}

	@Override
	public void stepImpl() {
		// Starting at 1.0 and dropping 0.005 per step, gamma passes 0.01 after roughly 198 steps.
		// The blend maps gamma to grey: 0.5 gives 127 on each channel.
		if(gamma > 0.01) {
			gamma += -0.005;
			this.alarm[0] = 180;
		}
		image_blend = Monster.make_color_rgb(
				(int)(255.0 * gamma),
				(int)(255.0 * gamma),
				(int)(255.0 * gamma)
				);
	}

	@Override
	public void alarmTriggered(int i) {
		switch(i) {
			case 0:
				this.setVisible(false);
				Monster.sound_stop("sndAmbient");
				SuperSawmanGlobals.global.music = null;
				Audio.playMusic
				(-1, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, "Briefing.mid");
				Monster.background(0).background = "background33";
				Monster.background(0).visible = true;
				break;
			default: super.alarmTriggered(i);
		}
	}

	@Override
	public void handle(InEvent inEvent) {
		switch(inEvent.eventType) {
			case InEvent.EV_KEY_PRESS:
				switch(inEvent.code) {
					case 13:
						// While the sign is visible, Enter sets alarm 0 to 1 to bring the briefing
						// forward. Once the alarm has hidden the sign, Enter stops the ambient
						// sound and restarts the game.
						if(!this.isVisible()) {
							Monster.sound_stop("sndAmbient");
							Monster.game_restart();
						} else {
							this.alarm[0] = 1;
						}
						break;
					default: super.handle(inEvent);
				} break;
			default: super.handle(inEvent);
		}
	}
}
