package owg.waark.workspaceUtil;

import com.jogamp.opengl.GL;

import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;
import owg.waark.WComponent;
import owg.waark.geom.WRectangle;

/**
 * Renders buttons.
 */
public class ButtonRenderer {
    /**
     * Renders a button.
     *
     * @param egl context
     * @param comp parent
     * @param bounds button bounds
     * @param depressed whether button is depressed
     */
    public static void renderButton(EGL<?> egl, WComponent comp, WRectangle bounds, boolean depressed) {
        // Uses the skin's control colour as the fill.
        renderButton(egl, comp, bounds, depressed, comp.getSkin().control);
    }

    /**
     * Renders a button.
     *
     * @param egl context
     * @param comp parent
     * @param bounds button bounds
     * @param depressed whether button is depressed
     * @param color button color
     */
    public static void renderButton(EGL<?> egl, WComponent comp, WRectangle bounds, boolean depressed, ColorF color) {
        int x = bounds.x;
        int y = bounds.y;
        int w = bounds.w;
        int h = bounds.h;
        ColorF dkColor = comp.getSkin().controlShadow;
        ColorF bkColor = comp.getSkin().controlDkShadow;
        ColorF ltColor = comp.getSkin().controlHighlight;
        ColorF wtColor = comp.getSkin().controlLtHighlight;

        // Vertices below are relative to the bounds origin. The pop restores the caller's matrix.
        egl.modelviewMatrix().push();
        egl.modelviewMatrix().translatef(x, y, 0);

        ImmediateModeWrapper<?> im = egl.immediateMode();
        egl.setColor(color);
        // triangle strip filling the button
        im.glBegin(false, GL.GL_TRIANGLE_STRIP, 3, false, 0, 0);
        im.glVertex2f(0, 0);
        im.glVertex2f(w, 0);
        im.glVertex2f(0, h);
        im.glVertex2f(w, h);
        im.glEnd();

        // line segments for the bevelled edges
        im.glBegin(false, GL.GL_LINES, 3, false, 3, 0);

        // When raised, top and left get the highlights and bottom and right the shadows. Depressed
        // swaps them, so the button looks pushed in.
        im.glColor(depressed ? bkColor : wtColor);
        im.glVertex2f(0.5f, h-1.5f);
        im.glVertex2f(0.5f, 0.5f);
        im.glVertex2f(0.5f, 0.5f);
        im.glVertex2f(w-1.5f, 0.5f);

        im.glColor(depressed ? dkColor : ltColor);
        im.glVertex2f(1.5f, h-2.5f);
        im.glVertex2f(1.5f, 1.5f);
        im.glVertex2f(1.5f, 1.5f);
        im.glVertex2f(w-2.5f, 1.5f);

        im.glColor(depressed ? ltColor : dkColor);
        im.glVertex2f(1.5f, h-1.5f);
        im.glVertex2f(w-1.5f, h-1.5f);
        im.glVertex2f(w-1.5f, h-1.5f);
        im.glVertex2f(w-1.5f, 1.5f);

        im.glColor(depressed ? wtColor : bkColor);
        im.glVertex2f(0.5f, h-0.5f);
        im.glVertex2f(w-0.5f, h-0.5f);
        im.glVertex2f(w-0.5f, h-0.5f);
        im.glVertex2f(w-0.5f, 0.5f);

        im.glEnd();

        egl.modelviewMatrix().pop();
    }
}
