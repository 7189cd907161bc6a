/*
 * Holds one tile's position, background source rectangle, depth and visibility. Each setter stores
 * the new value and then tells the owning layer which entry changed, by modelIndex: visibility
 * through visibilityChanged, everything else through dataChanged. layer must be set before any
 * setter is called.
 */
package owg.lgm.core.room;

/**
 * Extremely lightweight class
 */
public class TileInfo {
	protected int x;
	protected int y;
	protected String background;
	protected int backgroundX;
	protected int backgroundY;
	protected int backgroundW;
	protected int backgroundH;
	protected int depth;
	protected int id;
	protected boolean locked;
	protected boolean visible = true;
	protected TileLayer layer;
	protected int modelIndex;

	public void setVisible(final boolean b) {
		visible = b;
		layer.visibilityChanged(modelIndex);
	}

	public void setX(final int newX) {
		x = newX;
		layer.dataChanged(modelIndex);
	}

	public void setY(final int newY) {
		y = newY;
		layer.dataChanged(modelIndex);
	}

	public void setBackgroundX(final int newX) {
		backgroundX = newX;
		layer.dataChanged(modelIndex);
	}

	public void setBackgroundY(final int newY) {
		backgroundY = newY;
		layer.dataChanged(modelIndex);
	}

	public void setBackgroundW(final int newW) {
		backgroundW = newW;
		layer.dataChanged(modelIndex);
	}

	public void setBackgroundH(final int newH) {
		backgroundH = newH;
		layer.dataChanged(modelIndex);
	}
}
