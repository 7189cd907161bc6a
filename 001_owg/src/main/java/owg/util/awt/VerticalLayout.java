package owg.util.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * An AWT layout manager that stacks the visible components from top to bottom at their preferred heights,
 * separated by a vertical gap. Each component is placed at its preferred width (centred, right- or left-aligned)
 * or stretched to the width of the container ({@link #BOTH}).
 */
public class VerticalLayout implements LayoutManager {
	/**
	 * Any other alignment value is laid out like LEFT, at the preferred width against the left
	 * inset.
	 */
	public static final int CENTER = 0, RIGHT = 1, LEFT = 2, BOTH = 3;

	private final int vgap;
	private final int alignment;

	/** A 5 pixel gap, components centred. */
	public VerticalLayout() {
		this(5, CENTER);
	}

	/**
	 * @param vgap The gap between components, in pixels.
	 * @param alignment One of {@link #CENTER}, {@link #RIGHT}, {@link #LEFT} or {@link #BOTH} (stretch to the width).
	 */
	public VerticalLayout(int vgap, int alignment) {
		this.vgap = vgap;
		this.alignment = alignment;
	}

	/**
	 * Components are read from the parent at each layout, so nothing needs to be recorded here.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		// The AWT tree lock keeps the component list and sizes from changing during the
		// calculation.
		synchronized (parent.getTreeLock()) {
			int w = 0, h = 0, n = 0;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				w = Math.max(w, d.width);
				h += d.height;
				n++;
			}
			Insets in = parent.getInsets();
			// Gaps lie only between visible components. Three of height 10 with vgap 5 give 30 +
			// 2*5 = 40 plus the insets, and an empty container gives only the insets.
			return new Dimension(w + in.left + in.right, h + Math.max(0, n - 1) * vgap + in.top + in.bottom);
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			// Preferred heights are always used, even if the container is shorter, so later
			// components can fall below its bottom edge.
			int width = parent.getWidth() - in.left - in.right;
			int y = in.top;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				int w = alignment == BOTH ? width : Math.min(d.width, width);
				int x = in.left;
				if (alignment == CENTER)
					x += (width - w) / 2;
				else if (alignment == RIGHT)
					x += width - w;
				c.setBounds(x, y, w, d.height);
				y += d.height + vgap;
			}
		}
	}
}
