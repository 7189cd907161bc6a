/*
 * Briefing slideshow that cross-fades between backgrounds. able rises from 0 to 1 in steps of
 * 0.02, taking about 50 steps, fading BGA out and BGB in. Each Enter after a fade finishes
 * advances phs and picks the next pair, and when the fade for phs 3 ends, the game moves to the
 * next room. Holding key 15 while pressing Enter skips straight to the next room.
 */
package owg.lgm.supersawman;

import audio.Audio;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;

public class ObjBRIEFING extends Entity implements InListener{
	public ObjBRIEFING(double x, double y) {
	     this(x, y, 0, false, false, true, null, null);
}

public ObjBRIEFING(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
	super(x, y, depth, persistent, solid, visible, sprite, mask);
}

	
	int phs;
	double able;String BGB;String BGA;
	@Override
	public void createImpl() { //Create Event
		// phs counts how many Enter presses have advanced the slideshow.
		phs = (0);
		BGB = ("background001");
		BGA = ("background000");
		able = (0);
		// This is where you put in the music for this level! Nerd :)
		SuperSawmanGlobals.global.music = ("Briefing.mid");
		if (!Audio.isMusicPlaying(SuperSawmanGlobals.global.music))
		{
			Audio.playMusic(0,SuperSawmanConstants.MUSIC_FADE_TIME,SuperSawmanConstants.MUSIC_VOLUME,SuperSawmanGlobals.global.music);
		}
		Monster.background_color( Monster.c_gray ); //background_color
	}
	
	@Override
	public void stepImpl() { //Main Event
		if ( able < 1 ) {
			able += ( 0.02 );
		}
		else {
			// Clamping to exactly 1 matters because summing 0.02 can land slightly off 1, and the
			// Enter handler advances only when able == 1.
			able = ( 1 );
			if ( phs == 3) {
				Monster.transition_kind( 0 ); //transition_kind
				Monster.room_goto_next(); //room_goto_next
			}
		}
	}

	@Override
	public void render() { //Draw Event
		if ( BGA.equals("background000") ) {
			Monster.draw_background_ext( Monster.background_get(BGA), 0, 0, 10, 10, 0, Monster.c_white,  1 - able  ); //draw_background_ext
		}
		else {
			Monster.draw_background_ext( Monster.background_get(BGA), 0, 0, 1, 1, 0, Monster.c_white,  1 - able ); //draw_background_ext
		}
		
		if ( BGB.equals("background000") ) {
			Monster.draw_background_ext( Monster.background_get(BGB), 0, 0, 10 , 10 , 0, Monster.c_white, able  ); //draw_background_ext
		}
		else {
			Monster.draw_background_ext( Monster.background_get(BGB), 0, 0, 1 , 1 , 0, Monster.c_white, able  ); //draw_background_ext
		}
	}

	@Override
	public void handle(InEvent inEvent) { //inEvent handler
		switch (inEvent.eventType) {
		case InEvent.EV_KEY_PRESS:
				switch (inEvent.code) {
						case 13: //press key enter
							if (Game.game.in.checkKey(15)) { //keyboard_check
								Monster.transition_kind (0); //transition_kind
								Monster.room_goto_next(); //room_goto_next
							}
							else {
								if ( able == 1 ) {
									able = 0;
									// phs is tested after the increment, so phs 1 fades 001 into
									// 002, phs 2 fades 002 into 003, and phs 3 fades 003 back into
									// background000. The opening fade, set in createImpl, goes
									// from 000 to 001.
									phs += ( 1 );
									if ( phs == 3) {
										BGA = ("background003");
										BGB = ("background000");
									}
									if ( phs == 2) {
										BGA = ("background002");
										BGB = ("background003");
									}
									if ( phs == 1) {
										BGA = ("background001");
										BGB = ("background002");
									}
								}
							}
							break;
						default: super.handle(inEvent);
						}
						break;
		default: super.handle(inEvent);
		}
	}
}
