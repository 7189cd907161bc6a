package owg.waark.widgets;

import com.jogamp.opengl.GL;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.Tex;
import owg.waark.WComponentImpl;
import owg.waark.WFrameManager;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

/**
 * <p>
 * Implements a simple text and/or icon label.
 * </p>
 * 
 * <p>
 * With this component, the icon has a fixed scale factor applied to it. If the scale factors are
 * set to negative values, the preferred size computation will be incorrect. Setting the values to 0
 * will cause the icon to not be displayed. The <code>scaleInnerSpacing</code> flag makes the gap
 * between the title and the icon fill the full width of the label.
 * </p>
 * 
 * <p>
 * <code>WLabel</code> cannot take focus.
 * </p>
 * 
 * <p>
 * Use {@link #backgroundColor} to set whether the background is rendered or not.
 * </p>
 * 
 */
public class WLabel extends WComponentImpl implements PropertyModifier<Object> {

	/**
	 * When null, the skin's default font is looked up on every use through font().
	 */
	protected GLFont font;
	/**
	 * If not <code>null</code>, a color that fills the background of the label.
	 */
	public final Property<ColorF> backgroundColor = new Property<ColorF>(this, ColorF.class, null);
	/**
	 * If not <code>null</code>, then colors the text with the given color. Otherwise uses the
	 * default
	 * <code>controlText</code> color of the skin.
	 */
	public final Property<ColorF> textColor = new Property<ColorF>(this, ColorF.class, null);

	/**
	 * The title string to render on the label. Can be null.
	 */
	protected String title;

	/**
	 * The icon to render on the label. Can be null.
	 */
	protected Tex icon;

	/**
	 * The index of the image within the <code>icon</code> Tex to put on the label.
	 */
	public int iconImage = 0;

	/**
	 * The color to render the icon with. Defaults to <code>ColorF.WHITE</code>; if set to
	 * <code>null</code>, <code>ColorF.WHITE</code> will be used.
	 */
	public final Property<ColorF> iconColor = new Property<ColorF>(this, ColorF.WHITE);

	/**
	 * The size of the gap between the icon and the title.
	 */
	protected int innerSpacing;

	/**
	 * When true, always force there to be a wide enough gap so that the icon and the title together
	 * span the full width of the label. Otherwise the <code>innerSpacing</code> constant is used,
	 * regardless of how wide the label is.
	 */
	public boolean scaleInnerSpacing = false;

	/**
	 * This number multiplies the width of {@link #icon} when rendering the label.
	 */
	protected float iconXScale;

	/**
	 * This number multiplies the height of {@link #icon} when rendering the label.
	 */
	protected float iconYScale;

	/**
	 * The alignment of the icon and the text within the label.
	 * 
	 * <code>WLabel</code>'s alignment property defaults to <code>Compass.CENTER</code>. If set to <code>null</code>,
	 * <code>Compass.CENTER</code> will be used.
	 */
	public final Property<Compass> alignment = new Property<Compass>(this, Compass.CENTER);

	/**
	 * Creates a label with a title, but no icon.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param title The title to render on the label. Can be null.
	 */
	public WLabel(WFrameManager w, String title) {
		this(w, null, title);
	}

	/**
	 * Creates a label with an alternate font, but no icon.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param font The font to render the label
	 * @param title The title to render on the label. Can be null.
	 */
	public WLabel(WFrameManager w, GLFont font, String title) {
		// Text-only labels pass scale 1 and zero spacing; with a null icon the scales have no
		// effect.
		this(w, null, 1, 1, 0, font, title);
	}

	/**
	 * Creates a label with both an icon and a title.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param icon The icon to render on the label
	 * @param iconXScale The factor applied to the width of the icon
	 * @param iconYScale The factor applied to the height of the icon
	 * @param innerSpacing The size of the gap between the icon and the title.
	 * @param font The font to render the label
	 * @param title The title to render on the label. Can be null.
	 */
	public WLabel(WFrameManager w, Tex icon, float iconXScale, float iconYScale, int innerSpacing, GLFont font,
			String title) {
		super(w);
		this.icon = icon;
		this.iconXScale = iconXScale;
		this.iconYScale = iconYScale;
		this.innerSpacing = innerSpacing;
		this.title = title;
		this.font = font;
		setPreferredSize(computePreferredSize(), true);
	}

	/**
	 * Computes the preferred size from the icon, the inner spacing and the title.
	 */
	public WCoordinate computePreferredSize() {
		WCoordinate preferredSize = new WCoordinate();
		// Width is the spacing plus the ceiling of the scaled icon width plus the text width. The
		// spacing counts even when there is no icon. Example: a 16x16 icon at scale 2, spacing 4
		// and text 40.5 by 12 give 4 + ceil(32 + 40.5) = 77 wide and 32 high.
		preferredSize.x = innerSpacing +
				(int) Math.ceil(getIconWidth() + font().getStringWidth(title));
		preferredSize.y = (int) Math.ceil(Math.max(getIconHeight(), font().getStringHeight(title)));
		return preferredSize;
	}

	protected float getIconWidth() {
		return icon == null ? 0 : icon.width * iconXScale;
	}

	protected float getIconHeight() {
		return icon == null ? 0 : icon.height * iconYScale;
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
		egl.setBlendMode(BlendMode.REPLACE);
		WRectangle bds = getBounds();

		// Render the background
		if (backgroundColor.get() != null) {
			egl.setColor(backgroundColor.get());
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().scalef(bds.w, bds.h, 1);
			egl.nwSquare.render();
			egl.modelviewMatrix().pop();
		}

		// Compute properties.
		egl.setBlendMode(BlendMode.NORMAL);
		float textWidth = font().getStringWidth(title);
		float textHeight = font().getStringHeight(title);
		float iconWidth = getIconWidth();
		float iconHeight = getIconHeight();
		// With scaleInnerSpacing the block spans the whole label width, and the gap takes whatever
		// width the icon and text leave over.
		float innerWidth = scaleInnerSpacing ? bds.w : iconWidth + innerSpacing + textWidth;
		float tInnerSpacing = innerWidth - iconWidth - textWidth;
		Compass a = alignment.get();
		// The icon-plus-text block is placed by dx. At dx 0 the block starts at x 0; at dx 1 it
		// ends at bds.w. textX is the block's right end minus the text width. Example: w 100,
		// block 60, text 40, dx 0.5 give 50 + 30 - 40 = 40.
		float textX = bds.w * a.dx + innerWidth * (1 - a.dx) - textWidth;
		// Vertically, icon and text are each aligned by their own height: dy 0 puts them at the
		// top, dy 1 at the bottom.
		float textY = bds.h * a.dy - textHeight * a.dy;
		// The icon sits to the left of the text, separated by the gap.
		float iconX = textX - tInnerSpacing - iconWidth;
		float iconY = bds.h * a.dy - iconHeight * a.dy;

		// Render focus rectangle
		if (isFocused()) {
			egl.setColor(getSkin().controlText.deriveAlpha(0.5f));
			int border = 1;
			egl.setStippleEnabled(true);
			ImmediateModeWrapper<?> im = egl.immediateMode();
			im.glBegin(false, GL.GL_LINE_LOOP, 2, false, 0, 0);
			im.glVertex2f(border - 0.5f, border - 0.5f);
			im.glVertex2f(bds.w - border + 0.5f, border - 0.5f);
			im.glVertex2f(bds.w - border + 0.5f, bds.h - border + 0.5f);
			im.glVertex2f(border - 0.5f, bds.h - border + 0.5f);
			im.glEnd();
			egl.setStippleEnabled(false);
		}

		// Render elements individually
		renderIcon(egl, bds, (int) iconX, (int) iconY, (int) Math.ceil(iconWidth),
				(int) Math.ceil(iconHeight));
		renderText(egl, bds, (int) textX, (int) textY, (int) Math.ceil(textWidth),
				(int) Math.ceil(textHeight));
	}

	protected void renderText(EGL<?> egl, WRectangle bds, int textX, int textY, int textWidth, int textHeight) {
		Compass a = alignment.get();
		font().setColor(textColor());
		// The anchor is moved to the point of the text box that matches the alignment, for example
		// its right edge when dx is 1. The truncation width runs from textX to the label's right
		// edge.
		font().renderTruncated(egl, title, textX + a.dx * textWidth, textY + a.dy * textHeight, a,
				bds.w - textX);
	}

	private ColorF textColor() {
		return textColor.get() == null ? getSkin().controlText : textColor.get();
	}

	protected void renderIcon(EGL<?> egl, WRectangle bds, int iconX, int iconY, int iconWidth, int iconHeight) {
		if (icon != null) {
			// iconImage must be a valid image index for this icon; it is used as given.
			egl.enableTexture2D(icon, iconImage);
			egl.setColor(iconColor.get());
			MatrixStack mvm = egl.modelviewMatrix();
			mvm.push();
			mvm.translatef(iconX, iconY, 0);
			mvm.scalef(iconWidth, iconHeight, 1);
			MatrixStack tm = egl.textureMatrix();
			tm.push();
			tm.scalef(icon.xMult, icon.yMult, 1);
			egl.nwSquare.render();
			tm.pop();
			mvm.pop();
			egl.disableTexture();
		}
	}

	/**
	 * Returns identifying information for this component.
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName()).append(": \"").append(title).append("\"")
				.toString();
	}

	/**
	 * Assigns the title. Can be null.
	 * 
	 * @param title The new title
	 * @param updatePreferredSize Whether to update the preferred size of this label.
	 */
	public void setTitle(String title, boolean updatePreferredSize) {
		this.title = title;
		if (updatePreferredSize) {
			setPreferredSize(computePreferredSize());
		}
	}

	/**
	 * Returns the font to be rendered to this component. This function returns the locally
	 * assigned font if not null, and otherwise gets the defaultFont from the skin.
	 * 
	 * @return the font to be rendered to this component
	 */
	protected GLFont font() {
		if (font == null) {
			return getSkin().defaultFont;
		} else {
			return font;
		}
	}

	@Override
	protected void skinChangedImpl() {
		// Recomputed only while the computed size is in use, since font() may now come from the
		// new skin.
		if (useComputedSize()) {
			setPreferredSize(computePreferredSize(), true);
		}
	}

	/**
	 * Returns the title of the component.
	 * 
	 * @return the title of the component
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Assigns the icon. Can be null.
	 * 
	 * @param icon the new icon to render
	 * @param updatePreferredSize Whether to update the preferred size of this label.
	 */
	public void setIcon(Tex icon, boolean updatePreferredSize) {
		this.icon = icon;
		if (updatePreferredSize) {
			setPreferredSize(computePreferredSize());
		}
	}

	@Override
	public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
		// Repaints on any property change. Null icon colour and null alignment fall back to their
		// defaults, so rendering never reads a null value.
		repaint();

		if (param == iconColor && newValue == null) {
			return ColorF.WHITE;
		}

		else if (param == alignment && newValue == null) {
			return Compass.CENTER;
		}

		else {
			return newValue;
		}
	}

}
