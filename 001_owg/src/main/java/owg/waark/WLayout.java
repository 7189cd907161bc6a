/*
 * Base for layout strategies, each bound to one container; the constructor registers the layout
 * with that container. A layout starts dirty. Marking it dirty repaints the container and marks
 * each ancestor layout dirty in turn, stopping at one that is already dirty. Clearing the flag has
 * no other effect.
 */
package owg.waark;

import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

public abstract class WLayout {
	private boolean dirty = true;
	
	protected WContainer container;
	
	public WLayout(WContainer container) {
		this.container = container;
		container.setLayout(this);
	}

	protected abstract void containerResized();

	protected abstract void componentAdded(WComponent component);

	protected abstract void componentRemoved(WComponent component);
	public final void setDirty(boolean value) {
		if (value && !isDirty()) {
			dirty = true;
			container.repaint();
			WContainer parent = container.getParent();
			if (parent != null) {
				WLayout parentLayout = parent.getLayout();
				if (parentLayout != null) {
					parentLayout.setDirty(true);
				}
			}
		} else if (!value && isDirty()) {
			dirty = false;			
		}
	}
	
	public final boolean isDirty() {
		return dirty;
	}

	protected abstract void layout();

	public abstract WCoordinate getPreferredSize();

	/**
	 * No per-child clipping unless a subclass overrides this.
	 */
	protected WRectangle getScissor(WComponent c) {
		return null;
	}
}
