package owg.waark.widgets;

import owg.util.opengl.EGL;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.waark.WContainerImpl;
import owg.waark.WFrameManager;
import owg.waark.WUID;
import owg.waark.dataevent.WActionEvent;
import owg.waark.dataevent.WActionListener;
import owg.waark.dataevent.WChangeEvent;
import owg.waark.dataevent.WChangeListener;
import owg.waark.dataevent.WChangeListenerList;
import owg.waark.geom.WCoordinate;
import owg.waark.inputevent.WMouseWheelEvent;
import owg.waark.layouts.WAxisLayout;
import owg.waark.layouts.WHorizontalLayout;
import owg.waark.layouts.WVerticalLayout;

/**
 * A pair of arrow buttons connected by a slider.
 */
public class WScrollbar extends WContainerImpl implements WChangeListener<Float>, WActionListener {
    public static final int DEFAULT_SIZE = 20;
    /** Internal slider. */
    WSlider slider;
    /** Decrease button. */
    WButton decreaseButton;
    /** Increase button. */
    WButton increaseButton;
    /** Change value event UID. */
    public static final WUID CHANGE_VALUE = new WUID();
    /** Value change listeners. */
    public WChangeListenerList<Float> valueChangeListeners = new WChangeListenerList<>();

    /**
     * Constructor.
     *
     * @param w parent frame manager
     * @param vertical true/false for vertical/horizontal scrollbar
     * @param size slider thickness, width for vertical scrollbar, height for horizontal
     */
    public WScrollbar(WFrameManager w, boolean vertical, int size) {
        super(w);
        WAxisLayout l;
        if (vertical) {
            l = new WVerticalLayout(this);
        } else {
            l = new WHorizontalLayout(this);
        }
        // Zero padding and border let the buttons sit directly against the slider.
        l.axisPadding = 0;
        l.border = 0;

        // slider
        slider = new WSlider(w, vertical, size);
        slider.valueChangeListeners.add(this);
        slider.setFocusable(false);

        // decrease button
        Tex decTex = vertical ? TextureLib.tex("btnUp") : TextureLib.tex("btnLeft");
        // Keeps the arrow texture's aspect ratio: the thickness is fixed and the length is scaled.
        // For example, size 20 with a 16x32 texture on a horizontal bar gives width 20*16/32 = 10.
        // Multiplying before dividing limits integer truncation to the last step.
        int bhsize = vertical ? size : size * decTex.width / decTex.height;
        int bvsize = vertical ? size * decTex.height / decTex.width : size;
        decreaseButton = new WButton(w, decTex);
        decreaseButton.setPreferredSize(new WCoordinate(bhsize, bvsize));
        decreaseButton.actionListeners.add(this);
        decreaseButton.setFocusable(false);

        // increase button
        Tex incTex = vertical ? TextureLib.tex("btnDown") : TextureLib.tex("btnRight");
        bhsize = vertical ? size : size * incTex.width / incTex.height;
        bvsize = vertical ? size * incTex.height / incTex.width : size;
        increaseButton = new WButton(w, incTex);
        increaseButton.setPreferredSize(new WCoordinate(bhsize, bvsize));
        increaseButton.actionListeners.add(this);
        increaseButton.setFocusable(false);

        // add them
        l.cStretch[1-l.layoutAxis] = 1;
        l.cStretch[l.layoutAxis] = 0;
        add(decreaseButton);

        l.cStretch[l.layoutAxis] = 1;
        add(slider);

        l.cStretch[l.layoutAxis] = 0;
        add(increaseButton);
    }

    @Override
    public void renderComponent(EGL<?> egl) {
        // nothing to render; the children render themselves
    }

    /**
     * Sets the viewport size.
     *
     * @param viewportSize relative size of portion of data displayed
     */
    public void setViewportSize(int viewportSize) {
        slider.setViewportSize(viewportSize);
    }

    /**
     * Sets the total size.
     *
     * @param totalSize relative size of all data
     */
    public void setTotalSize(int totalSize) {
        slider.setTotalSize(totalSize);
    }

    /**
     * @return vertical/horizontal
     */
    public boolean isVertical() {
        return slider.isVertical();
    }

    /**
     * @return current value
     */
    public float getValue() {
        return slider.getValue();
    }

    /**
     * Sets the current value.
     *
     * @param value value between 0 and 1 inclusive
     * @param fireEvents whether to fire property change events
     */
    public void setValue(float value, boolean fireEvents) {
        slider.setValue(value, fireEvents);
    }

    @Override
    public void mouseWheel(WMouseWheelEvent e) {
        // Moves the wheel event into the slider's local coordinates before forwarding it. This
        // changes the caller's event in place.
        e.x -= slider.getX();
        e.y -= slider.getY();
        slider.mouseWheel(e);
    }

    @Override
    public void propertyChanged(WChangeEvent<? extends Float> evt) {
        // fire change event with same value
        valueChangeListeners.fireChangeEvent(this, CHANGE_VALUE, evt.oldValue, evt.newValue);
    }

    @Override
    public void actionPerformed(WActionEvent evt) {
        // scroll on button press
        if (evt.source == decreaseButton) {
            // Buttons step by the slider's scrollUnit, the same step as the arrow keys. They do
            // nothing while all content fits.
            slider.scrollPixels(-slider.scrollUnit);
        } else if (evt.source == increaseButton) {
            slider.scrollPixels(slider.scrollUnit);
        }
    }
}
