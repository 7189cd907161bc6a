/*
 * Audio settings persisted by a ShallowSerializer, with defaults of sample rate 22050 and a 6 KB
 * buffer.
 */
package owg.lgm.core;

import owg.shallowserializer.ShallowSerializer;

public class AudioSettings {

	public static final ShallowSerializer<AudioSettings> SERIALIZER =
			new ShallowSerializer<AudioSettings>(AudioSettings.class);

	
	public int sampleRate = 22050;
	public int bufferSizeKB = 6;
	
}
