package owg.waark.widgets;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.waark.WComponentImpl;
import owg.waark.WFrameManager;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

/**
 * <p>
 * Fills a specified area with the color specified by {@link #backgroundColor}, using
 * {@link #blendMode}, which defaults to {@link BlendMode#REPLACE}.
 * </p>
 * 
 * <p>
 * <code>WFiller</code>s with null <code>backgroundColor</code>s render nothing.
 * </p>
 * 
 * <p>
 * WFillers cannot take focus. They can be used for spacing in a group.
 * </p>
 * 
 */
public class WFiller extends WComponentImpl implements PropertyModifier<Object> {

	public final Property<BlendMode> blendMode = new Property<BlendMode>(this, BlendMode.REPLACE);
	public final Property<ColorF> backgroundColor = new Property<ColorF>(this, ColorF.class, null);

	/**
	 * Creates a new WFiller with a preferred size of zero.
	 * 
	 * @param w The WFrameManager of this component.
	 */
	public WFiller(WFrameManager w) {
		this(w, 0, 0);
	}

	/**
	 * Creates a new WFiller with a preferred size of <code>(preferredWidth, preferredHeight)</code>.
	 * 
	 * @param w The WFrameManager of this component.
	 * @param preferredWidth The preferred width of the filler
	 * @param preferredHeight The preferred height of the filler
	 */
	public WFiller(WFrameManager w, int preferredWidth, int preferredHeight) {
		super(w);
		// The size is stored as given. Zero by zero is the default and suits pure spacing.
		preferredSize = new WCoordinate(preferredWidth, preferredHeight);
	}

	/**
	 * Returns <code>false</code>, since this component cannot focus.
	 * 
	 * @return <code>false</code>, since this component cannot focus.
	 */
	@Override
	public boolean canFocus() {
		return false;
	}

	@Override
	public void renderComponent(EGL<?> egl) {
		WRectangle bds = getBounds();
		// With no colour nothing is drawn at all, not even with the blend mode.
		if (backgroundColor.get() != null) {
			egl.setBlendMode(blendMode.get());
			egl.setColor(backgroundColor.get());
			egl.modelviewMatrix().push();
			// Only the width and height of the bounds are used; the square is drawn from the
			// component's own origin.
			egl.modelviewMatrix().scalef(bds.w, bds.h, 1);
			egl.nwSquare.render();
			egl.modelviewMatrix().pop();
		}
	}

	/**
	 * Returns identifying information for this component.
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	@Override
	public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
		repaint();
		// A null blend mode is replaced with REPLACE, so renderComponent never passes null to
		// setBlendMode.
		if (param == blendMode && newValue == null) {
			return BlendMode.REPLACE;
		} else {
			return newValue;
		}
	}

}
