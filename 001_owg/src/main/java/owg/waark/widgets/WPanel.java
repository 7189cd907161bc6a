package owg.waark.widgets;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.waark.WContainerImpl;
import owg.waark.WFrameManager;
import owg.waark.geom.WBorders;

/**
 * <p>
 * Acts as a generic "window" for containing elements.
 * </p>
 * 
 * <p>
 * Renders a single solid background. Use {@link #backgroundColor} to set the color that fills the
 * panel. If this is <code>null</code>, the panel itself renders nothing. Components embedded in
 * the panel may still render things.
 * </p>
 * 
 */
public class WPanel extends WContainerImpl implements PropertyModifier<Object> {

	/**
	 * Sets the color to fill in the background with. If null, the background will not be rendered.
	 */
	public final Property<ColorF> backgroundColor = new Property<ColorF>(this, ColorF.class, null);

	/**
	 * The blending mode used to render the background.
	 */
	public final Property<BlendMode> blendMode = new Property<BlendMode>(this, BlendMode.REPLACE);

	/**
	 * The region between the edge of the bounds of the component and the border of it's children.
	 */
	protected WBorders border = new WBorders();

	/**
	 * Creates a new panel.
	 * 
	 * @param w The window manager of this component.
	 */
	public WPanel(WFrameManager w) {
		super(w);
	}

	/**
	 * Returns a copy of the WBorders between the bounds of the component and the content border.
	 */
	@Override
	public WBorders getContentBorders() {
		// Returns a copy, so the borders only change through setContentBorders, which also marks
		// the layout dirty.
		return border.clone();
	}

	/**
	 * Sets the content border to be the given value.
	 * 
	 * @param b The given value.
	 */
	public void setContentBorders(WBorders b) {
		// Values are copied field by field, so the caller's object is not kept. Marking the layout
		// dirty makes the children be placed again inside the new borders.
		border.r = b.r;
		border.t = b.t;
		border.l = b.l;
		border.b = b.b;
		layout.setDirty(true);
	}

	@Override
	public void renderComponent(EGL<?> egl) {
		if (backgroundColor.get() != null) {
			egl.setBlendMode(blendMode.get());
			egl.setColor(backgroundColor.get());
			egl.modelviewMatrix().scalef(getWidth(), getHeight(), 1);
			egl.nwSquare.render();
		}
	}

	@Override
	public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
		repaint();
		// A null blend mode falls back to REPLACE, so renderComponent never passes null to
		// setBlendMode.
		if (param == blendMode && newValue == null) {
			return BlendMode.REPLACE;
		} else {
			return newValue;
		}
	}

}
