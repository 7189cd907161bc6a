/*
 * Holds the soundfont file name for a game, which is read and written through a shared
 * ShallowSerializer.
 */
package owg.lgm.common;

import owg.shallowserializer.ShallowSerializer;

public class SoundfontSettings {

	public static ShallowSerializer <SoundfontSettings> serializer = new ShallowSerializer<>(SoundfontSettings.class);
	
	@ShallowSerializer.Comment("The name of the soundfont file to use for this game.")
	public String soundfont = null;
}
