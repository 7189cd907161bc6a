/*
 * Holds a cursor's image stream, format name and hotspot offset within the image; stream is null
 * when there is no image.
 */
package owg.waark.cursors;

import owg.util.NamedInputStream;

public class CursorInfo {
	public final String key, format;
	public NamedInputStream stream;
	public final int originX, originY;
	public CursorInfo(String key, NamedInputStream stream, String format, int originX, int originY) {
		this.key = key;
		this.stream = stream;
		this.format = format;
		this.originX = originX;
		this.originY = originY;
	}
}
