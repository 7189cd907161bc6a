package owg.waark.widgets;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.waark.WComponent;
import owg.waark.WContainerImpl;
import owg.waark.WFrameManager;
import owg.waark.WorkspaceException;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseWheelEvent;
import owg.waark.layouts.WScrollableLayout;

/**
 * Represents a scrollPane. Its layout is WScrollableLayout. It holds up to one horizontal and one
 * vertical scrollbar, and at most one scrollable <code>WComponent</code>.
 */
public class WScrollPane extends WContainerImpl implements PropertyModifier<Object> {

	/**
	 * Sets the color to fill in the background with. If null, the background will not be rendered.
	 */
	public final Property<ColorF> backgroundColor = new Property<ColorF>(this, ColorF.class, null);

	/**
	 * The horizontal scrollbar, or null if none exists.
	 */
	private WScrollbar hScrollbar;

	/**
	 * The vertical scrollbar, or null if none exists.
	 */
	private WScrollbar vScrollbar;

	/**
	 * The component to be scrolled. Only one can exist within here; adding a second will throw an
	 * exception.
	 */
	private WComponent scrollableComponent;

	/**
	 * Creates a new scrollPane with a horizontal and a vertical scrollbar of size 20.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param scrollableComponent The component to be scrolled. Can be null.
	 * @param stretch Passed to the {@link WScrollableLayout} of this scrollPane.
	 */
	public WScrollPane(WFrameManager w, WComponent scrollableComponent, boolean stretch) {
		this(w, scrollableComponent, stretch, 20, 20);
	}

	/**
	 * Creates a new scrollPane.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param scrollableComponent The component to be scrolled. Can be null.
	 * @param stretch Passed to the {@link WScrollableLayout} of this scrollPane.
	 * @param hScrollbarSize The size (height) of the horizontal scrollbar. 0 to not create a
	 * horizontal one.
	 * @param vScrollbarSize The size (width) of the vertical scrollbar. 0 to not create a vertical
	 * one.
	 */
	public WScrollPane(WFrameManager w, WComponent scrollableComponent, boolean stretch,
			int hScrollbarSize, int vScrollbarSize) {
		super(w);
		new WScrollableLayout(this, stretch);

		// Add scrollbars.
		if (hScrollbarSize > 0) {
			// Each scrollbar is stored in its field before add(), because childAdded rejects any
			// WScrollbar that is not hScrollbar or vScrollbar.
			hScrollbar = new WScrollbar(w, false, hScrollbarSize);
			add(hScrollbar);
		}
		if (vScrollbarSize > 0) {
			vScrollbar = new WScrollbar(w, true, vScrollbarSize);
			add(vScrollbar);
		}

		// Lastly, add the scrollable component.
		if (scrollableComponent != null) {
			// Any child that is not a scrollbar becomes the scrollable component; adding a second
			// one throws in childAdded.
			add(scrollableComponent);
		}
	}

	@Override
	public void childAdded(WComponent p) {
		// Allowed children are the two scrollbars held in the fields plus one other component.
		if (p instanceof WScrollbar) {
			// Sanity check
			if (p != hScrollbar && p != vScrollbar) {
				throw new WorkspaceException(this + " cannot have a third scrollbar: " + p);
			}
		} else {
			if (scrollableComponent != null) {
				throw new WorkspaceException("Cannot add " + p + " to " + this +
						" because it already has a scrollable component: " +
						scrollableComponent + "!");
			} else {
				scrollableComponent = p;
			}
		}
	}

	@Override
	public void childRemoved(WComponent p) {
		if (p instanceof WScrollbar) {
			if (p == hScrollbar) {
				hScrollbar = null;
			}
			if (p == vScrollbar) {
				vScrollbar = null;
			}
		}
		if (p == scrollableComponent) {
			scrollableComponent = null;
		}
	}

	/**
	 * Passes the scroll wheel event to the vertical scrollbar if it exists, otherwise to the
	 * horizontal scrollbar. Without scrollbars, the default handling is used.
	 */
	@Override
	public void processMouseWheelEvent(WMouseWheelEvent evt) {
		if (hScrollbar == null && vScrollbar == null) {
			super.processMouseWheelEvent(evt);
		} else {
			if (vScrollbar != null) {
				WCoordinate loc = vScrollbar.getLocation();
				// Moves the event into the scrollbar's own coordinates. The event object itself is
				// modified, not a copy.
				evt.x -= loc.x;
				evt.y -= loc.y;
				vScrollbar.mouseWheel(evt);
			} else {
				WCoordinate loc = hScrollbar.getLocation();
				evt.x -= loc.x;
				evt.y -= loc.y;
				hScrollbar.mouseWheel(evt);
			}
		}
	}

	@Override
	public WComponent getComponentAt(WCoordinate p) {
		// Lays out first so that the scrollbar sizes and the child position used for the hit test
		// are current.
		layout();
		// The viewport is anchored at 0,0 and reduced by the vertical bar's width and the
		// horizontal bar's height. Example: 200x150 with 20-pixel bars gives 0,0,180,130.
		WRectangle viewport = getViewportBounds();
		if (viewport.contains(p)) {
			if (scrollableComponent != null) {
				// The point is translated into the scrollable component's own coordinates.
				return scrollableComponent.getComponentAt(
						new WCoordinate(p.x - scrollableComponent.getX(), p.y - scrollableComponent.getY()));

			} // No else; return this by default.
		} else {
			if (hScrollbar != null) {
				WRectangle bds = hScrollbar.getBounds();
				if (bds.contains(p)) {
					return hScrollbar.getComponentAt(new WCoordinate(p.x - bds.x, p.y - bds.y));
				}
			}
			if (vScrollbar != null) {
				WRectangle bds = vScrollbar.getBounds();
				if (bds.contains(p)) {
					return vScrollbar.getComponentAt(new WCoordinate(p.x - bds.x, p.y - bds.y));
				}
			}
		}
		// Falls back to the pane itself for the viewport when there is no scrollable component,
		// and for points outside both bars.
		return this;
	}

	@Override
	public void renderComponent(EGL<?> egl) {
		if (backgroundColor.get() != null) {
			MatrixStack modelview = egl.modelviewMatrix();
			WCoordinate dim = getSize();
			egl.setColor(backgroundColor.get());
			modelview.push();
			modelview.scalef(dim.x, dim.y, 1);
			egl.nwSquare.render();
			modelview.pop();
		}
	}

	WRectangle getViewportBounds() {
		int vWidth = getWidth() - (vScrollbar == null ? 0 : vScrollbar.getWidth());
		int vHeight = getHeight() - (hScrollbar == null ? 0 : hScrollbar.getHeight());
		int vX = 0;
		int vY = 0;
		return new WRectangle(vX, vY, vWidth, vHeight);
	}

	/**
	 * Scrolls the vertical scrollbar so that the range from <code>y</code> to <code>y + h</code>
	 * becomes visible, if possible.
	 * 
	 * @param y The top of the range to show
	 * @param h The height of the range to show
	 */
	public void ensureYVisible(int y, int h) {
		// Requires a vertical scrollbar. The slider value is a fraction of max = totalSize -
		// viewport. Example: total 500 and viewport 100 give max 400, and value 0.25 means
		// currentY 100.
		int totalSize = vScrollbar.slider.totalSize;
		int viewport = vScrollbar.slider.viewportSize;
		int max = totalSize - viewport;
		int currentY = (int) (vScrollbar.slider.getValue() * max);
		// Both checks use the old position. When the range is taller than the viewport both can
		// apply and the second wins, leaving the bottom in view. Example: y 300, h 50 from
		// currentY 100 give (350 - 100) / 400 = 0.625.
		if (currentY > y) {
			vScrollbar.slider.setValue((float) (y) / max, true);
		}
		if (currentY + viewport < y + h) {
			vScrollbar.slider.setValue((float) (y + h - viewport) / max, true);
		}
	}

	@Override
	public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
		// Any property change only triggers a repaint; the new value is stored unchanged.
		repaint();
		return newValue;
	}

}
