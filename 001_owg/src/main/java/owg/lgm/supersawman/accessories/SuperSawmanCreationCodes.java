/*
 * Maps a room name to the code that runs when that room is created, returned as a Runnable, or
 * null for names not listed. Most rooms set global.music to a track, start it only if it is not
 * already playing, then call progress with a number one above the previous entry, so the save file
 * holds the furthest room reached. Some rooms instead stop all audio and clear global.music. A few
 * also change background layer 1, the Sawman instance or 3D mode.
 */
package owg.lgm.supersawman.accessories;

import static owg.lgm.core.Entity.instance;
import static owg.lgm.core.Monster.background;
import static owg.lgm.core.Monster.d3d_start;
import static owg.lgm.supersawman.accessories.SuperSawmanGlobals.global;
import static owg.lgm.supersawman.accessories.SuperSawmanScripts.progress;

import audio.Audio;

import owg.lgm.core.room.CreationCodeFactory;
import owg.lgm.supersawman.Sawman;

public class SuperSawmanCreationCodes extends CreationCodeFactory {
	@Override
	public Runnable getCreationCode(String roomName) {
		// The switch compares names with String.equals, so matching is case-sensitive, and every
		// case returns, so none falls through to the next.
		switch (roomName) {
			case "room1":
				return new Runnable() {
					@Override
					public void run() {
						// global.music must be assigned before the check below, since both the
						// check and the playMusic call read it.
						global.music = "stage1.mid";
						// Checking first keeps one stage1.mid track running across rooms 1 to 4:
						// going from room1 to room2 finds it already playing and leaves it alone
						// rather than restarting it.
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						// progress only ever raises the stored value, so re-entering room1 after
						// reaching room3 (stored 4) leaves 4 in place.
						progress(2);
					}
				};
			case "room2":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage1.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(3);
					}
				};
			case "room3":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage1.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(4);
					}
				};
			case "room4":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage1.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(5);
					}
				};
			case "room5":
				return new Runnable() {
					@Override
					public void run() {
						// With stage1.mid playing, the check for bossmusic.mid fails, so playMusic
						// is called with the boss track.
						global.music = "bossmusic.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(6);
					}
				};
			// This room neither changes global.music nor touches audio, so whatever was playing on
			// entry keeps playing; only progress moves, to 7.
			case "WhoIsThis":
				return new Runnable() {
					@Override
					public void run() {
						progress(7);
					}
				};
			case "room6":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage2.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(8);
					}
				};
			case "room7":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage2.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(9);
					}
				};
			case "room8":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage2.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(10);
					}
				};
			case "room9":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage2.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(11);
					}
				};
			case "room10":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "bossmusic.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(12);
					}
				};
			case "room11":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage3.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(13);
					}
				};
			case "room12":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage3.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(14);
					}
				};
			case "room13":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage3.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						progress(15);
					}
				};
			case "room14":
				return new Runnable() {
					@Override
					public void run() {
						// Clearing global.music together with stopAll keeps the field in step with
						// the silence, so the next room that names a track finds it not playing
						// and starts it.
						global.music = null;
						Audio.audio.stopAll();
						progress(16);
					}
				};
			case "FallEvent":
				return new Runnable() {
					@Override
					public void run() {
						global.music = null;
						Audio.audio.stopAll();
						// fallscene.mid is started directly after stopAll, without the
						// isMusicPlaying check, and global.music stays null.
						Audio.playMusic(-1, 0, SuperSawmanConstants.MUSIC_VOLUME, "fallscene.mid");
						progress(17);
					}
				};
			case "room16":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage4.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						// Each of rooms 16 to 20 sets background layer 1 to 0.85 opacity on
						// creation, so that layer is partly see-through in these rooms.
						background(1).alpha = 0.85;
						progress(18);
					}
				};
			case "room17":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage4.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						background(1).alpha = 0.85;
						progress(19);
					}
				};
			case "room18":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage4.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						background(1).alpha = 0.85;
						progress(20);
					}
				};
			case "room19":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "stage4.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						background(1).alpha = 0.85;
						progress(21);
					}
				};
			case "room20":
				return new Runnable() {
					@Override
					public void run() {
						global.music = null;
						Audio.audio.stopAll();
						background(1).alpha = 0.85;
						progress(22);
					}
				};
			case "room21":
				return new Runnable() {
					@Override
					public void run() {
						global.music = null;
						Audio.audio.stopAll();
						progress(23);
					}
				};
			case "room22":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "finalmusic.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, SuperSawmanConstants.MUSIC_VOLUME, global.music);
						else Audio.fadeMusic(SuperSawmanConstants.MUSIC_VOLUME, SuperSawmanConstants.MUSIC_FADE_TIME);
						// The result of instance(Sawman.class) is dereferenced directly, so a
						// Sawman must already exist when this code runs.
						instance(Sawman.class).megajump = 1;
						progress(24);
					}
				};
			case "room23":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "finalmusic.mid";
						// Rooms 23 and 26 use a fixed volume of 0.7 in both branches, so an
						// already-playing track is faded to 0.7 rather than restarted.
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, 0.7f, global.music);
						else Audio.fadeMusic(0.7f, SuperSawmanConstants.MUSIC_FADE_TIME);
						progress(25);
					}
				};
			case "room25":
				return new Runnable() {
					@Override
					public void run() {
						Audio.audio.stopAll();
						global.music = null;
						progress(26);
					}
				};
			// room26 runs the same music code as room23 but makes no progress call, so the stored
			// progress is left as it was.
			case "room26":
				return new Runnable() {
					@Override
					public void run() {
						global.music = "finalmusic.mid";
						if (!Audio.isMusicPlaying(global.music)) Audio.playMusic(0, SuperSawmanConstants.MUSIC_FADE_TIME, 0.7f, global.music);
						else Audio.fadeMusic(0.7f, SuperSawmanConstants.MUSIC_FADE_TIME);
					}
				};
			case "Ending_3d":
				return new Runnable() {
					@Override
					public void run() {
						// d3d_start switches to 3D before progress records 27, the highest value
						// set in this switch.
						d3d_start();
						progress(27);
					}
				};

		}

		// Names with no case, such as room15 or room24, reach this line and get null.
		return null;
	}
}
