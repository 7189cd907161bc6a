/*
 * Level select screen. It scatters 100 random sprites as a scrolling grey backdrop, lists each
 * unlocked level as a text row 17 pixels tall, and lets the player move the highlight with the
 * mouse or keys. render maps the highlighted row to a room name in raum. stepImpl plays a click
 * when the row changes and, on a left click or key code 13, resets the run globals and goes to
 * raum. An extra Back row after the last unlocked level leads to Intro.
 */
package owg.lgm.supersawman;

import audio.Audio;

import java.util.Iterator;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.Sprite;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.Calc;

public class Level_Select extends Entity implements InListener {

	public Level_Select(double x, double y) {
		this(x, y, 0, false, false, true, null, null);
	}

	public Level_Select(double x, double y, int depth, boolean persistent, boolean solid, boolean visible,
			String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	public int select; // Level Select Variable. This defines what you have selected

	public int preselect; // Just another variable used by the level select

	public String raum; // Name of the room you jump to

	@Override
	public void createImpl() {
		select = 0;
		// Until render assigns a row's room, raum holds the current room's name.
		raum = Monster.room().name;
		preselect = 0;

		int N = 100;
		px = new double[N];
		py = new double[N];
		spr = new Sprite[N];
		rot = new double[N];
		ind = new int[N];

		for (int p = 0; p < N; p++) {
			px[p] = Calc.random(1280);
			py[p] = Calc.random(1280);

			// The sprite is picked by walking the sprite map's iterator rand+1 times, so spr[p]
			// ends on the entry at position rand in iteration order. The map must hold at least
			// one sprite for the first next() to succeed.
			int rand = (int) (Math.random() * (Game.game.sprites.sprites.size() - 1));
			Iterator<Sprite> it = Game.game.sprites.sprites.values().iterator();
			for (int i = 0; i <= rand; i++)
				spr[p] = it.next();

			ind[p] = (int) Calc.random(spr[p].length());

			rot[p] = Calc.random(360);
		}

		// qx is the single scroll offset shared by every backdrop sprite.
		qx = 200;

		// What music it makes
		Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, "Briefing.mid"); // sound_loop
	}

	@Override
	public void stepImpl() {
		// qx moves one pixel a step and wraps from 1481 back to 201, keeping it within 201..1480.
		// The 1280 wrap span matches the range that px and py are scattered over.
		qx++;
		if (qx > 1480)
			qx -= 1280;

		double mx = Monster.mouse_x();
		double my = Monster.mouse_y();

		// Do you want to use your mouse to select your level?
		if (Game.game.in.mouseMoved() && mx > 200 && mx < (440)) {
			// Rows are 17 pixels tall, matching the 17 * a used in render; for example, my = 60
			// gives row 3. Only rows up to progresse, which is the Back row, can be picked, and
			// the mouse counts only while its x is between 200 and 440.
			int candidate = Math.max((int) (my / 17), 0);
			if (candidate <= SuperSawmanGlobals.global.progresse) // Are you even allowed to select there?
				select = candidate;
		}

		// You changed levels
		if (select != preselect)
			Monster.sound_play("clicksound"); // A clicksound is played off apon
												// selection of level

		preselect = select;

		// raum was last set by render from the current select, so the room jumped to follows the
		// highlighted row.
		if (Game.game.in.checkMousePressed(1) || Game.game.in.checkKeyPressed(13)) { // Left
																						// click
																						// or
																						// enter

			Monster.sound_play("swordsound1"); // A sound is played off
												// apon selection of level
			SuperSawmanGlobals.global.hem = null;
			SuperSawmanGlobals.global.score = 0;
			SuperSawmanGlobals.global.goat = 0;
			if (select > 11) { // From The Rooftops onwards the goat flag is set
				SuperSawmanGlobals.global.goat = 1;
			}

			Audio.stopMusic(0);

			Monster.room_goto(raum); // Level selected!
		}
	}

	double[] px;

	double[] py;

	Sprite[] spr;

	double[] rot;

	int[] ind;

	int qx;

	@Override
	public void render() {
		int selColor = Monster.make_color_rgb(128, 0, 0);

		// Even sprites drift down-right with qx and odd ones up-left. Each is drawn twice, 1280
		// pixels apart, so the wrap is seamless: at qx 1480 the first copy sits at px + 200, and
		// after the wrap the second copy carries on from px + 201.
		for (int a = 0; a < px.length; a++) {
			if (a % 2 == 0) {
				Monster.draw_sprite_ext(spr[a], ind[a], px[a] + qx - 1280, py[a] + qx - 1280, 1, 1, rot[a], Monster.c_gray,
						.25);
				Monster.draw_sprite_ext(spr[a], ind[a], px[a] + qx, py[a] + qx, 1, 1, rot[a], Monster.c_gray, .25);
			} else {
				Monster.draw_sprite_ext(spr[a], ind[a], 1280 * 2 - qx - px[a], 1280 * 2 - qx - py[a], 1, 1, rot[a],
						Monster.c_gray, .25);
				Monster.draw_sprite_ext(spr[a], ind[a], 1280 - qx - px[a], 1280 - qx - py[a], 1, 1, rot[a], Monster.c_gray,
						.25);
			}
		}
		Monster.font().draw_set_font(SuperSawmanConstants.font_1);
		Monster.font().draw_set_halign(Monster.fa_center);
		String txt = null;
		for (int a = 0; a < SuperSawmanGlobals.global.progresse; a++) {
			if (select == a) {
				Monster.draw_set_color(selColor);

			} else {
				Monster.draw_set_color(Monster.make_color_rgb(255, 128, 32));

			}

			// b counts up through the chain of blocks, so each block's place in the chain is its
			// row index and its room. Inserting a level shifts every later index, including what
			// the select > 11 check in stepImpl covers.
			int b = 0;
			if (a == b) {
				txt = "Briefing";
				if (select == a)
					raum = "Briefaaa";
			}
			if (a == ++b) {
				txt = "City Streets 1";
				if (select == a)
					raum = "room1";
			}
			if (a == ++b) {
				txt = "City Streets 2";
				if (select == a)
					raum = "room2";
			}
			if (a == ++b) {
				txt = "City Streets 3";
				if (select == a)
					raum = "room3";
			}
			if (a == ++b) {
				txt = "City Streets 4";
				if (select == a)
					raum = "room4";
			}
			if (a == ++b) {
				txt = "The Evil Wall";
				if (select == a)
					raum = "room5";
			}
			if (a == ++b) {
				txt = "Who can this be?";
				if (select == a)
					raum = "WhoIsThis";
			}
			if (a == ++b) {
				txt = "The Sky Scraper 1";
				if (select == a)
					raum = "room6";
			}
			if (a == ++b) {
				txt = "The Sky Scraper 2";
				if (select == a)
					raum = "room7";
			}
			if (a == ++b) {
				txt = "The Sky Scraper 3";
				if (select == a)
					raum = "room8";
			}
			if (a == ++b) {
				txt = "The Sky Scraper 4";
				if (select == a)
					raum = "room9";
			}
			if (a == ++b) {
				txt = "Wölvehæma Boss";
				if (select == a)
					raum = "room10";
			}
			if (a == ++b) {
				txt = "The Rooftops 1";
				if (select == a)
					raum = "room11";
			}
			if (a == ++b) {
				txt = "The Rooftops 2";
				if (select == a)
					raum = "room12";
			}
			if (a == ++b) {
				txt = "The Rooftops 3";
				if (select == a)
					raum = "room13";
			}
			if (a == ++b) {
				txt = "Apocalyptic Evil Wheel of Death";
				if (select == a)
					raum = "room14";
			}
			if (a == ++b) {
				txt = "Falling through the ground";
				if (select == a)
					raum = "FallEvent";
			}
			if (a == ++b) {
				txt = "The Sewers 1";
				if (select == a)
					raum = "room16";
			}
			if (a == ++b) {
				txt = "The Sewers 2";
				if (select == a)
					raum = "room17";
			}
			if (a == ++b) {
				txt = "The Sewers 3";
				if (select == a)
					raum = "room18";
			}
			if (a == ++b) {
				txt = "The Sewers 4";
				if (select == a)
					raum = "room19";
			}
			if (a == ++b) {
				txt = "KnuxHæma Boss";
				if (select == a)
					raum = "room20";
			}
			if (a == ++b) {
				txt = "Death Egg phase 1";
				if (select == a)
					raum = "room21";
			}
			if (a == ++b) {
				txt = "Death Egg phase 2";
				if (select == a)
					raum = "room22";
			}
			if (a == ++b) {
				txt = "Death Egg phase 3";
				if (select == a)
					raum = "room23";
			}
			if (a == ++b) {
				txt = "The uphill towards total victory";
				if (select == a)
					raum = "room25";
			}
			if (a == ++b) {
				txt = "Epilogue";
				if (select == a)
					raum = "Ending_3d";
			}

			if (txt != null) {
				Monster.font().draw_text(320, 17 * a, txt);
			}

		}
		txt = "Back";

		// The Back row sits at index progresse, just below the last unlocked level, and selecting
		// it overrides raum with Intro.
		if (select >= SuperSawmanGlobals.global.progresse) {
			raum = "Intro"; // Intro it goes to, unless specified otherwise
			Monster.draw_set_color(selColor);
		} else {
			Monster.draw_set_color(Monster.make_color_rgb(255, 127, 0));
		}
		Monster.font().draw_text(320, 17 * SuperSawmanGlobals.global.progresse, txt);
	}

	@Override
	public void handle(InEvent inEvent) {
		if (inEvent.eventType == InEvent.EV_KEY_PRESS) {
			// Code 150 moves the highlight up a row and 152 moves it down. Both are bounded to
			// 0..progresse, so the Back row stays reachable.
			if (select > 0 && inEvent.code == 150)
				select--;
			else if (select < SuperSawmanGlobals.global.progresse && inEvent.code == 152)
				select++;
		}

	}

}
