/*
 * Holds the windowed width and height, with a shallow serializer bound to this class.
 */
package owg.lgm.core;

import owg.shallowserializer.ShallowSerializer;

public class Settings {
	public static final ShallowSerializer<Settings> serializer = new ShallowSerializer<Settings>(Settings.class);
	public int windowedWidth = 0;
	public int windowedHeight = 0;
}
