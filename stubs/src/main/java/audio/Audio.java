package audio;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the audio library's Audio class: no sound device here, no sound is produced. It keeps the clips
 * loaded from the sound folder, the settings it is given, and the current music with its volume and frequency fades,
 * advanced once per {@link #step()}.
 */
public class Audio {
	/** The output device; {@link #stopAll()} stops every clip. */
	public static final Audio audio = new Audio();

	static final Set<Clip> playing = Collections.newSetFromMap(new WeakHashMap<>());
	private static final Map<String, Clip> clips = new HashMap<>();
	private static final Map<String, Class<?>> musicTypes = new HashMap<>();
	private static boolean initFlag;
	private static int sampleRate, bufferSizeKB, initMode, stepsPerSecond;
	private static float initGain, gain;
	private static File musicDir;
	private static double[] cameraPos, cameraAt, cameraUp, cameraVel;

	private static String[] music;
	private static int musicLoop;
	private static boolean musicStopping;
	private static double musicVolume, volumeTarget, frequency = 1, frequencyTarget = 1;
	private static int volumeSteps, frequencySteps;

	private Audio() {
	}

	public void stopAll() {
		for (Clip c : new ArrayList<>(playing))
			c.stop();
	}

	public static void init(boolean flag, int sampleRate, int bufferSizeKB, int mode, float gain, File musicDir) {
		initFlag = flag;
		Audio.sampleRate = sampleRate;
		Audio.bufferSizeKB = bufferSizeKB;
		initMode = mode;
		initGain = gain;
		Audio.musicDir = musicDir;
	}

	public static void setConstants(int stepsPerSecond, float gain, File musicDir) {
		Audio.stepsPerSecond = stepsPerSecond;
		Audio.gain = gain;
		Audio.musicDir = musicDir;
	}

	public static void registerMusicType(Class<?> type, String... extensions) {
		for (String e : extensions)
			musicTypes.put(e, type);
	}

	/** Registers one clip per sound file in the folder and its subfolders, named by its base name; .ey files are settings, not sounds. */
	public static void loadDir(File dir, int mode) {
		for (File f : dir.listFiles()) {
			String n = f.getName();
			int dot = n.lastIndexOf('.');
			if (f.isDirectory())
				loadDir(f, mode);
			else if (!n.endsWith(".ey")) {
				String name = dot > 0 ? n.substring(0, dot) : n;
				clips.put(name, new Clip(name));
			}
		}
	}

	/** @return the clip with that name, or null if there is none. */
	public static Clip getClip(String name) {
		return clips.get(name);
	}

	public static void setCameraOrientation(double[] pos, double[] at, double[] up, double[] vel) {
		cameraPos = pos;
		cameraAt = at;
		cameraUp = up;
		cameraVel = vel;
	}

	/** Starts the music, fading its volume in from 0 over fadeSteps steps. loop is 0 for looping music, -1 for once. */
	public static void playMusic(int loop, int fadeSteps, double volume, String... names) {
		music = names.clone();
		musicLoop = loop;
		musicStopping = false;
		musicVolume = fadeSteps > 0 ? 0 : volume;
		volumeTarget = volume;
		volumeSteps = fadeSteps;
	}

	public static boolean isMusicPlaying(String... names) {
		return Arrays.equals(music, names);
	}

	public static void fadeMusic(float volume, int steps) {
		volumeTarget = volume;
		volumeSteps = steps;
		if (steps <= 0)
			musicVolume = volume;
	}

	public static void fadeMusicFrequency(double frequency, int steps) {
		frequencyTarget = frequency;
		frequencySteps = steps;
		if (steps <= 0)
			Audio.frequency = frequency;
	}

	/** Stops the music, after fading it out over fadeSteps steps. */
	public static void stopMusic(int fadeSteps) {
		if (fadeSteps <= 0) {
			music = null;
			return;
		}
		musicStopping = true;
		fadeMusic(0, fadeSteps);
	}

	/** Advances the music fades by one step. */
	public static void step() {
		if (volumeSteps > 0) {
			musicVolume += (volumeTarget-musicVolume)/volumeSteps--;
			if (volumeSteps == 0 && musicStopping) {
				music = null;
				musicStopping = false;
			}
		}
		if (frequencySteps > 0)
			frequency += (frequencyTarget-frequency)/frequencySteps--;
	}

	public static void dispose() {
		audio.stopAll();
		clips.clear();
		music = null;
	}
}
