package owg.util.awt.scalingframe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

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
		dim.width  = (int) Math.ceil(dim.width  / state.getScale());
		dim.height = (int) Math.ceil(dim.height / state.getScale());
		for(Component c : parent.getComponents()) {
			c.setLocation(0, 0);
			c.setSize(dim);
		}
	}
	public Dimension minimumLayoutSize(Container parent) {
		Dimension dim = new Dimension();
		for(Component c : parent.getComponents()) {
			Dimension cDim = c.getMinimumSize();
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
