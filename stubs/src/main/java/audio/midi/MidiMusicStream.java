package audio.midi;

import java.io.File;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the audio library's MIDI music stream: no synthesizer here, it only keeps the soundfont and the
 * output format it is given.
 */
public class MidiMusicStream {
	private static File soundfont;
	private static AudioFormat format;

	public static void initialize(File soundfont, AudioFormat format) {
		MidiMusicStream.soundfont = soundfont;
		MidiMusicStream.format = format;
	}
}
