package owg.lgm.core.room;

import com.jogamp.nativewindow.util.Dimension;

import owg.util.data.KryoInstance;

public class RoomInfo {
	public final String name;
	public String caption;
	public boolean persistent;
	public int backgroundColor;
	public boolean drawBackgroundColor;
	public int roomSpeed;
	public boolean enableViews;
	public BackgroundInfo[] backgrounds;
	public ViewInfo[] views;
	public InstanceInfo[] instances;
	public TileInfo[] tiles;
	/**
	 * Kryo uses this constructor when copying. name is then set to null.
	 */
	@KryoInstance.K private RoomInfo() {
		this(null);
	}
	public RoomInfo(final String name) {
		this.name = name;
	}
	/**
	 * Gives the size of the viewport which contains all visible views.
	 * 
	 * @return [w, h]
	 */
	public Dimension getViewportSize() {
		// Starting at 0 means that with no visible views the result is 0x0.
		int w = 0, h = 0;
		for (int i = 0; i < views.length; ++i) {
			if (views[i].visible) {
				// Example: ports 640x480 at (0,0) and 320x240 at (640,0) give 960x480.
				final int x1 = views[i].xport + views[i].wport;
				final int y1 = views[i].yport + views[i].hport;
				if (x1 > w) {
					w = x1;
				}
				if (y1 > h) {
					h = y1;
				}
			}
		}
		return new Dimension(w, h);
	}
	/**
	 * Finds the tile information from an id.
	 * 
	 * @param id the tile id
	 * @return the tile info or null if not found
	 */
	public TileInfo getTileByID(int id) {
		// Linear search that returns the first tile with this id.
		for (int i = 0; i < tiles.length; ++i) {
			if (tiles[i].id == id) {
				return tiles[i];
			}
		}
		return null;
	}
}
