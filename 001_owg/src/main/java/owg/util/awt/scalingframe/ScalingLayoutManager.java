/*
 * Lays out a container of the scaling frame so that each child fills the area which, once drawn at
 * the current scale, covers the container on screen. Minimum and preferred sizes are the
 * children's sizes multiplied by the scale. Every call reads the scale and frame insets from the
 * shared OffScreenRenderState, so a scale change takes effect at the next layout.
 */
package owg.util.awt.scalingframe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class ScalingLayoutManager implements LayoutManager {

	protected OffScreenRenderState state;
	public ScalingLayoutManager(OffScreenRenderState s) {
		assert(s != null);
		state = s;
	}
	public void addLayoutComponent(String name, Component comp) {
	}
	public void layoutContainer(Container parent) {
		Dimension dim = parent.getSize();
		// the whole frame is upscaled, so whatever lies above/left of the parent (e.g. a menu bar) takes scaled space too
		Insets in = state.frame.getInsets();
		Point o = SwingUtilities.convertPoint(parent, 0, 0, state.frame);
		// Offset of the container inside the frame's inner area, for example the height of a menu
		// bar above it.
		int ox = o.x - in.left, oy = o.y - in.top;
		// Adding the offset before dividing and removing it afterwards makes the child end where
		// the scaled window ends: a height of 580 below a 20-pixel menu bar at scale 2 gives
		// ceil(600 / 2) - 20 = 280.
		dim.width  = (int) Math.ceil((dim.width  + ox) / state.getScale()) - ox;
		dim.height = (int) Math.ceil((dim.height + oy) / state.getScale()) - oy;
		// Every child is stacked at the origin with the same size.
		for(Component c : parent.getComponents()) {
			c.setLocation(0, 0);
			c.setSize(dim);
		}
	}
	public Dimension minimumLayoutSize(Container parent) {
		Dimension dim = new Dimension();
		for(Component c : parent.getComponents()) {
			Dimension cDim = c.getMinimumSize();
			// The minimum size rounds up so that a scaled minimum is never smaller than needed;
			// the preferred size below truncates instead.
			dim.width  = Math.max(dim.width,  (int) Math.ceil(cDim.width  * state.getScale()));
			dim.height = Math.max(dim.height, (int) Math.ceil(cDim.height * state.getScale()));
		}
		return dim;
	}
	public Dimension preferredLayoutSize(Container parent) {
		Dimension dim = new Dimension();
		for(Component c : parent.getComponents()) {
			Dimension cDim = c.getPreferredSize();
			dim.width  = Math.max(dim.width,  (int) (cDim.width  * state.getScale()));
			dim.height = Math.max(dim.height, (int) (cDim.height * state.getScale()));
		}
		return dim;
	}
	public void removeLayoutComponent(Component comp) {
	}
}
