package owg.waark.widgets;

import com.jogamp.opengl.GL;

import java.awt.event.KeyEvent;

import owg.util.Calc;
import owg.util.opengl.BlendMode;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;
import owg.waark.WControllerImpl;
import owg.waark.WFrameManager;
import owg.waark.WUID;
import owg.waark.dataevent.WChangeListenerList;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WKeyEvent;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.inputevent.WMouseWheelEvent;
import owg.waark.workspaceUtil.ButtonRenderer;

/**
 * A scrollbar slider.
 */
public class WSlider extends WControllerImpl {
    /** True/false for vertical/horizontal scrollbar. */
    public final boolean vertical;
    /** The number of pixels to scroll per arrow key or button press. */
    int scrollUnit = 16;
    /** Point at which mouse drag started. */
    WCoordinate mouseDragStart = null;
    /** Value at which mouse drag started. */
    Float mouseDragStartValue = null;
    /** Value change UID. */
    public static final WUID CHANGE_VALUE = new WUID();
    /** Value change listeners. */
    public final WChangeListenerList<Float> valueChangeListeners = new WChangeListenerList<>();

    /** Current value. */
    float value;
    /** The number of pixels to scroll per scroll click. */
    int unitIncrement = 4;

    /** Slider viewport size. */
    int viewportSize;
    /** Slider total size. */
    int totalSize;

    /**
     * Constructor.
     *
     * @param w parent frame manager
     * @param vertical true for vertical slider, false for horizontal
     * @param size preferred width and height
     */
    public WSlider(WFrameManager w, boolean vertical, int size) {
        super(w);
        this.vertical = vertical;
        setPreferredSize(new WCoordinate(size, size));
    }

    /**
     * Sets the viewport size.
     *
     * @param viewportSize relative size of portion of data displayed
     */
    public void setViewportSize(int viewportSize) {
        if (this.viewportSize != viewportSize) {
            this.viewportSize = viewportSize;
            // Repaints only on an actual change.
            repaint();
        }
    }

    /**
     * Sets the total size.
     *
     * @param totalSize relative size of all data
     */
    public void setTotalSize(int totalSize) {
        if (this.totalSize != totalSize) {
            this.totalSize = totalSize;
            repaint();
        }
    }

    @Override
    public void renderComponent(EGL<?> egl) {
        WCoordinate size = getSize();
        int w = size.x;
        int h = size.y;
        egl.setBlendMode(BlendMode.REPLACE);

        // background
        egl.setColor(getSkin().scrollbar);
        egl.modelviewMatrix().push();
        egl.modelviewMatrix().scalef(w, h, 1);
        egl.nwSquare.render();
        egl.modelviewMatrix().pop();

        // scroller
        WRectangle scrollerBounds = getScrollerBounds();
        ButtonRenderer.renderButton(egl, this, scrollerBounds, false);

        // focused?
        if (isFocused()) {
            egl.setColor(getSkin().controlText);
            egl.setBlendMode(BlendMode.NORMAL);
            int border = 3;
            egl.setStippleEnabled(true);
            ImmediateModeWrapper<?> im = egl.immediateMode();
            // line loop around the scroller
            im.glBegin(false, GL.GL_LINE_LOOP, 2, false, 0, 0);
            im.glVertex2f(scrollerBounds.x + border - 0.5f, scrollerBounds.y + border - 0.5f);
            im.glVertex2f(scrollerBounds.x + scrollerBounds.w - border + 0.5f, scrollerBounds.y + border - 0.5f);
            im.glVertex2f(scrollerBounds.x + scrollerBounds.w - border + 0.5f, scrollerBounds.y + scrollerBounds.h - border + 0.5f);
            im.glVertex2f(scrollerBounds.x + border - 0.5f, scrollerBounds.y + scrollerBounds.h - border + 0.5f);
            im.glEnd();
            egl.setStippleEnabled(false);
        }
    }

    /**
     * Sets the current value.
     *
     * @param value value between 0 and 1 inclusive
     * @param fireEvents whether to fire property change events
     */
    public void setValue(float value, boolean fireEvents) {
        // Clamping happens before the equality test, so repeated pushes past either end change
        // nothing and fire no event.
        value = Calc.limit(value, 0, 1);
        if (this.value != value) {
            float oldValue = this.value;
            this.value = value;
            repaint();

            if (fireEvents) {
                // Fired after the field is updated, so listeners calling getValue see the new
                // value.
                valueChangeListeners.fireChangeEvent(this, CHANGE_VALUE, oldValue, this.value);
            }
        }
    }

    @Override
    public void keyboard(WKeyEvent e) {
        if (e.type == WKeyEvent.Type.PRESS) {
            // arrow keys
            int dec, inc;
            if (vertical) {
                dec = KeyEvent.VK_UP;
                inc = KeyEvent.VK_DOWN;
            } else {
                dec = KeyEvent.VK_LEFT;
                inc = KeyEvent.VK_RIGHT;
            }

            if (e.getAwtKeyCode() == dec) {
                scrollPixels(-scrollUnit);
            } else if (e.getAwtKeyCode() == inc) {
                scrollPixels(scrollUnit);
            }
        }
    }

    /** @return current value */
    public float getValue() {
        return value;
    }

    /** @return vertical/horizontal */
    public boolean isVertical() {
        return vertical;
    }

    /** @return scroller bounds */
    WRectangle getScrollerBounds() {
        int maxDim = (vertical) ? getHeight() : getWidth();

        int pos, dim;
        // If all content fits, the scroller fills the track at position 0. Otherwise its length is
        // proportional to viewport/total and its offset is a share of the free track. For example,
        // height 200, viewport 50, total 200 give dim 50, and value 0.5 gives pos round(150*0.5) =
        // 75.
        if (totalSize <= viewportSize) {
            pos = 0;
            dim = maxDim;
        } else {
            dim = maxDim * viewportSize / totalSize;
            pos = Math.round((maxDim - dim) * value);
        }

        if (vertical) {
            return new WRectangle(0, pos, getWidth(), dim);
        } else {
            return new WRectangle(pos, 0, dim, getHeight());
        }
    }

    @Override
    public void mouseWheel(WMouseWheelEvent e) {
        // Each wheel unit is unitIncrement pixels, so 3 units scroll 12 px.
        scrollPixels(e.unitsToScroll * unitIncrement);
    }

    /**
     * Scrolls by the specified number of pixels.
     *
     * @param unitsToScroll number of pixels to scroll
     */
    public void scrollPixels(int unitsToScroll) {
        // Converts pixels to a fraction of the scrollable range. For example, total 1000 and
        // viewport 200 give max 800, so 16 px becomes 0.02. When max is zero or negative the float
        // quotient is infinite or NaN, but scroll returns before using it.
        int max = totalSize - viewportSize;
        scroll((float)unitsToScroll / max);
    }

    /**
     * Scrolls by the specified amount.
     *
     * @param amount fraction of the scroll range to scroll by
     */
    public void scroll(float amount) {
        // abort if nothing to scroll
        if (totalSize <= viewportSize) {
            return;
        }

        setValue(value + amount, true);
    }

    @Override
    public void mouse(WMouseEvent e) {
        if (e.button == WMouseEvent.Button.LEFT) {
            if (e.type == WMouseEvent.Type.PRESS) {
                WRectangle scroller = getScrollerBounds();
                // A press on the scroller starts a drag. A press elsewhere pages by viewportSize
                // toward the side of the click.
                if (scroller.contains(e.getLocation())) {
                    mouseDragStart = e.getLocation();
                    mouseDragStartValue = value;
                } else {
                    if (vertical) {
                        scrollPixels(viewportSize * (e.y > scroller.y ? 1 : -1));
                    } else {
                        scrollPixels(viewportSize * (e.x > scroller.x ? 1 : -1));
                    }
                }
            } else if (e.type == WMouseEvent.Type.RELEASE) {
                mouseDragStart = null;
                mouseDragStartValue = null;
            }
        }

        // drag scrollbar
        if (mouseDragStart != null && totalSize > viewportSize) {
            // Safe to unbox because mouseDragStartValue is set and cleared together with
            // mouseDragStart.
            float v = mouseDragStartValue;
            if (vertical) {
                // Divides the pixel offset by the free track length. For example, height 200,
                // viewport 50, total 200 leave 150 px, so a 30 px drag adds 0.2.
                v += (float)(e.y - mouseDragStart.y) / (getHeight() * (1 - (float)viewportSize / totalSize));
            } else {
                v += (float)(e.x - mouseDragStart.x) / (getWidth() * (1 - (float)viewportSize / totalSize));
            }
            setValue(v, true);
        }
    }

    @Override
    protected void disabled() {
    }

    @Override
    protected void enabled() {
    }
}
