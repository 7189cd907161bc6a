package owg.waark.widgets;

import com.jogamp.opengl.GL;

import java.awt.event.KeyEvent;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.Tex;
import owg.waark.WControllerImpl;
import owg.waark.WFrameManager;
import owg.waark.WUID;
import owg.waark.dataevent.WActionListenerList;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WKeyEvent;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.workspaceUtil.ButtonRenderer;

/**
 * <p>
 * Implements a clickable button.
 * </p>
 * 
 * <p>
 * A button can have an icon, a title, or both. The icon must be an instance of {@link Tex}. If the
 * icon has more than one image, the second image is shown while the button is depressed.
 * </p>
 * 
 * <p>
 * The non-skinable aspects of the button are border and innerPadding. The preferred size includes
 * the border on each side, the icon size, the title size and, when both the icon and the title are
 * present, the inner padding.
 * </p>
 */
public class WButton extends WControllerImpl implements PropertyModifier<Object> {

	/**
	 * Set by a left press and cleared by a left release, Enter or disabling. While set,
	 * re-entering the button shows it pressed again, and Space neither presses nor fires it.
	 */
	private boolean mouseLock;

	/**
	 * True while the button is drawn pushed in. It also selects the icon's second image and shifts
	 * all content one pixel right and down.
	 */
	private boolean depressed;

	/**
	 * Specifies the non-skinable size of the border around the button.
	 */
	private int border;

	/**
	 * Specifies the non-skinable size of the inner padding inbetween the button's icon and the
	 * button's title
	 */
	private int innerPadding;

	/**
	 * The title string to render on the button. Can be null.
	 */
	private String title;

	/**
	 * The icon to render on the button. Can be null.
	 */
	private Tex icon;

	/**
	 * The font to render the title with. If null, then it will use the current skin's defaultFont.
	 */
	private GLFont font;

	/**
	 * A color property used by {@link #renderComponent(EGL)}.
	 * <ol>
	 * <li>If the button is enabled, the text of the button will be rendered with this color. If
	 * <code>null</code>, then the <code>skin.controlText</code> color will be used.</li>
	 * <li>If the button is disabled, the text will be rendered with the
	 * <code>skin.textHighlightText</code> color, and then another copy of the text will be rendered
	 * offset by -1,-1 with the <code>skin.textInactiveText</code> color.</li>
	 * </ol>
	 */
	public final Property<ColorF> textColor = new Property<ColorF>(this, ColorF.class, null);

	/**
	 * A parameter specifying the color of the outside of the button. If <code>null</code>, the
	 * skin's control color is used.
	 */
	public final Property<ColorF> buttonColor = new Property<ColorF>(this, ColorF.class, null);

	/**
	 * Identifies the action event fired from this component when the button is pressed.
	 */
	public static final WUID ACTION_BUTTON_PRESSED = new WUID();

	/**
	 * The listeners that are notified when the button is pressed. This object always exists, even
	 * if no listeners are registered.
	 */
	public final WActionListenerList actionListeners = new WActionListenerList();

	/**
	 * Creates a button with an icon, but no title.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param icon The icon to render on the button
	 */
	public WButton(WFrameManager w, Tex icon) {
		this(w, null, icon, null);
	}

	/**
	 * Creates a button with a title, but no icon.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param title The title to render on the button
	 */
	public WButton(WFrameManager w, String title) {
		this(w, null, null, title);
	}

	/**
	 * Creates a button with both an icon and a title.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param icon The icon to render on the button
	 * @param title The title to render on the button
	 */
	public WButton(WFrameManager w, Tex icon, String title) {
		this(w, null, icon, title);
	}

	/**
	 * Creates a button with an optional icon and an optional title. If both are used, note that the
	 * icon will be rendered on the left and the title will be rendered on the right.
	 * 
	 * @param w The {@link WFrameManager} of this component.
	 * @param font The font to render the title with. If null, then the current skin's defaultFont
	 * will be used.
	 * @param icon The icon to render on the button
	 * @param title The title to render on the button
	 */
	public WButton(WFrameManager w, GLFont font, Tex icon, String title) {
		super(w);
		border = 4;
		innerPadding = 0;
		this.icon = icon;
		this.title = title;
		this.font = font;

		// Computed during construction, so when no font is given the skin's default font must
		// already be available here.
		setPreferredSize(computePreferredSize(), true);
	}

	public WCoordinate computePreferredSize() {
		// Width is the icon, the padding (only when both icon and title exist), the ceiled title
		// width and a border on each side. Example: border 4, 16x16 icon, title 30.2 by 12 and
		// padding 0 give 16 + 0 + 31 + 8 = 55 wide and max(16, 12) + 8 = 24 high.
		return new WCoordinate(iconWidth() + innerPadding() + (int) Math.ceil(font().getStringWidth(title)) + border * 2,
				Math.max(iconHeight(), (int) Math.ceil(font().getStringHeight(title))) + border * 2);
	}

	protected int iconWidth() {
		return icon == null ? 0 : icon.width;
	}

	/**
	 * The padding only matters if both the icon and the title exist.
	 */
	protected int innerPadding() {
		return icon != null && title != null ? innerPadding : 0;
	}

	protected int iconHeight() {
		return icon == null ? 0 : icon.height;
	}

	@Override
	public void renderComponent(EGL<?> egl) {
		WCoordinate size = getSize();
		egl.setBlendMode(BlendMode.REPLACE);
		ButtonRenderer.renderButton(egl, this, new WRectangle(new WCoordinate(), getSize()), depressed, buttonColor());

		// One-pixel offset applied to the icon, the focus loop and the text while pressed.
		int p = depressed ? 1 : 0;
		// Compute sizes of icon, string, and maximum available for text.
		int maxTextWidth = size.x - 2 * border - iconWidth() - innerPadding();
		int contentWidth = iconWidth() + innerPadding() + (int) Math.ceil(font().getStringWidth(title));
		egl.setBlendMode(BlendMode.NORMAL);

		// Render icon
		int x = p + (size.x - contentWidth) / 2;
		if (icon != null) {
			egl.setColor(ColorF.WHITE);
			if (!enabled) {
				egl.setDisabledFilterEnabled(true);
			}
			// Image 1 while pressed, clamped to image 0 for an icon with only one image.
			egl.enableTexture2D(icon, Math.min(p, icon.length - 1));
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(x, p + (size.y - iconHeight()) / 2, 0);
			egl.modelviewMatrix().scalef(iconWidth(), iconHeight(), 1);
			egl.textureMatrix().push();
			egl.textureMatrix().scalef(icon.xMult, icon.yMult, 1);
			egl.nwSquare.render();
			egl.textureMatrix().pop();
			egl.modelviewMatrix().pop();
			egl.disableTexture();
			if (!enabled) {
				egl.setDisabledFilterEnabled(false);
			}
		}

		// Render focus rectangle
		if (isFocused()) {
			egl.setColor(getSkin().controlText);
			egl.setStippleEnabled(true);
			ImmediateModeWrapper<?> im = egl.immediateMode();
			im.glBegin(false, GL.GL_LINE_LOOP, 2, false, 0, 0);
			// The loop is inset by the border on every side, plus the pressed offset, and widened
			// by half a pixel at each corner.
			im.glVertex2f(p + border - 0.5f, p + border - 0.5f);
			im.glVertex2f(p + size.x - border + 0.5f, p + border - 0.5f);
			im.glVertex2f(p + size.x - border + 0.5f, p + size.y - border + 0.5f);
			im.glVertex2f(p + border - 0.5f, p + size.y - border + 0.5f);
			im.glEnd();
			egl.setStippleEnabled(false);
		}

		// Render text
		if (enabled) {
			font().setColor(textColor());
		} else {
			// A disabled title is drawn twice: here in the highlight colour, then one pixel up and
			// left in the inactive colour.
			font().setColor(getSkin().textHighlightText);
		}
		// The title starts right after the icon and padding, from the same centred origin.
		x += iconWidth() + innerPadding();
		if (title != null) {
			font().renderTruncated(egl, title, x, p + size.y / 2, Compass.WEST, maxTextWidth);
			if (!enabled) {
				font().setColor(getSkin().textInactiveText);
				font().renderTruncated(egl, title, x - 1, p + size.y / 2 - 1, Compass.WEST, maxTextWidth);
			}
		}
	}

	private ColorF buttonColor() {
		return buttonColor.get() == null ? getSkin().control : buttonColor.get();
	}

	private ColorF textColor() {
		return textColor.get() == null ? getSkin().controlText : textColor.get();
	}

	@Override
	public void mouse(WMouseEvent e) {
		if (!enabled) {
			return;
		}
		// A left press arms the button. Leaving it drops the pressed look but keeps mouseLock, so
		// re-entering while the button is still held presses it again.
		if (e.button == WMouseEvent.Button.LEFT && e.type == WMouseEvent.Type.PRESS) {
			setDepressed(true);
			mouseLock = true;
		} else if (e.type == WMouseEvent.Type.EXIT) {
			setDepressed(false);
		} else if (e.type == WMouseEvent.Type.ENTER && mouseLock) {
			setDepressed(true);
		} else if (e.button == WMouseEvent.Button.LEFT && e.type == WMouseEvent.Type.RELEASE) {
			// Fires only if the release happens while the button is still pressed, that is, with
			// the pointer over it.
			if (depressed) {
				execute();
				setDepressed(false);
			}
			mouseLock = false;
		}
	}

	@Override
	public void keyboard(WKeyEvent e) {
		if (!enabled) {
			return;
		}
		if (e.type == WKeyEvent.Type.PRESS) {
			// Enter fires as soon as it is pressed and cancels any mouse or Space press in
			// progress.
			if (e.getAwtKeyCode() == KeyEvent.VK_ENTER) {
				execute();
				mouseLock = false;
				setDepressed(false);
			} else if (e.getAwtKeyCode() == KeyEvent.VK_SPACE && !mouseLock) {
				setDepressed(true);
			}
		} else if (e.type == WKeyEvent.Type.RELEASE) {
			if (e.getAwtKeyCode() == KeyEvent.VK_SPACE && depressed && !mouseLock) {
				execute();
				setDepressed(false);
			}
		}
	}

	private void setDepressed(boolean b) {
		// Repaints only when the state actually changes.
		if (b != depressed) {
			depressed = b;
			repaint();
		}
	}

	private void execute() {
		actionListeners.fireActionEvent(this, ACTION_BUTTON_PRESSED);
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName()).append(": \"").append(title).append("\"")
				.toString();
	}

	@Override
	protected void disabled() {
		// Drops any pressed state so the button never resumes half-pressed after being re-enabled.
		setDepressed(false);
		mouseLock = false;
	}

	@Override
	protected void enabled() {
	}

	/**
	 * Assigns the title. Can be null.
	 * 
	 * @param title The new title
	 * @param recomputePreferredSize Whether to recompute the preferred size for the new title
	 */
	public void setTitle(String title, boolean recomputePreferredSize) {
		this.title = title;
		if (recomputePreferredSize) {
			setPreferredSize(computePreferredSize());
		}
		repaint();
	}

	/**
	 * Returns the title of the component.
	 */
	public String getTitle() {
		return title;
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

	@Override
	public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
		// Any colour property change only triggers a repaint; the new value is stored unchanged.
		repaint();
		return newValue;
	}

}
