/*
 * Shows a Swing frame whose content is laid out and painted at a scale factor, then enlarged onto
 * the window by an Upscaler. The constructor shares one OffScreenRenderState between the content
 * pane's ScalingLayoutManager, paint, getGraphics and the move handler. It also installs or reuses
 * a ScalingEventQueue on the system queue, and replaces AWT's container accessor so component
 * lookups go through that queue's point transform. At scale 1, paint and getGraphics fall straight
 * through to JFrame; at other scales paint wraps the normal paint in state calls around the
 * upscaler pass. setScale resizes the window so the content area grows or shrinks by the ratio of
 * new to old scale.
 */
package owg.util.awt.scalingframe;

import com.esotericsoftware.kryo.util.UnsafeUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.Method;

import javax.swing.JPanel;
import javax.swing.Timer;

import owg.util.awt.StatefulJFrame;

import sun.awt.AWTAccessor;

public class UpscalingJFrame extends StatefulJFrame {
    private static final long serialVersionUID = -3277012961255117628L;

    /**
     * Holds the scale, the back buffer and the registered upscalers; the layout manager, paint,
     * getGraphics and setScale all read or change it.
     */
    protected OffScreenRenderState state;

    protected boolean autoUpdateMinimumSize;

    /**
     * One-shot timer pending after a window move, or null once it has fired, because motionTask
     * clears it after repainting.
     */
    protected Timer motionTimer;
    protected ActionListener motionTask;

    /**
     * Constructs an {@link UpscalingJFrame} with the specified {@code title} and
     * scale.
     *
     * @param title
     *            the title for the frame
     * @param s
     *            the scale
     * @param autoUpdateMinimumSize
     *            if true, minimum size for the (JFrame) window is updated
     *            depending on the content pane's minimum size.
     */
    public UpscalingJFrame(String title, double s, boolean autoUpdateMinimumSize) {
        super(title);
        this.autoUpdateMinimumSize = autoUpdateMinimumSize;

        motionTimer = null;
        motionTask = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UpscalingJFrame.this.repaint();
                UpscalingJFrame.this.motionTimer = null;
            }
        };

        state = new OffScreenRenderState(this, s);

        EventQueue sysEq = Toolkit.getDefaultToolkit().getSystemEventQueue();
        final ScalingEventQueue evtQueue;
        // Only one ScalingEventQueue is pushed per system queue: a later frame finds it already
        // installed and just registers itself with it.
        if (sysEq instanceof ScalingEventQueue) {
            evtQueue = (ScalingEventQueue) sysEq;
        } else {
            evtQueue = new ScalingEventQueue();
            sysEq.push(evtQueue);
        }
        evtQueue.addWindow(this);

        // make sure the AWT classes have registered their accessors before replacing one
        UnsafeUtil.unsafe().ensureClassInitialized(Component.class);
        UnsafeUtil.unsafe().ensureClassInitialized(Container.class);
        // Replaces the process-wide accessor AWT uses to reach Container internals, so it applies
        // to every Container. Each frame built installs a new one that captures its own evtQueue.
        // It forwards to Container's private methods by reflection and wraps any reflection
        // failure in a RuntimeException.
        AWTAccessor.ContainerAccessor containerAccessor = new AWTAccessor.ContainerAccessor() {
            @Override
            public Component findComponentAt(Container comp, int x, int y, boolean includeDisabled) {
                // map the point into the scaled coordinate space before the lookup
                Point p = new Point(x, y);
                // The lookup uses p after transform has been given it, so whatever transform does
                // to p decides which child is hit.
                evtQueue.transform(comp, p);
                try {
                    Method findComponentAt = Container.class.getDeclaredMethod("findComponentAt", int.class, int.class,
                            boolean.class);
                    findComponentAt.setAccessible(true);
                    return (Component) findComponentAt.invoke(comp, p.x, p.y, includeDisabled);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void validateUnconditionally(Container comp) {
                try {
                    Method validateUnconditionally = Container.class.getDeclaredMethod("validateUnconditionally");
                    validateUnconditionally.setAccessible(true);
                    validateUnconditionally.invoke(comp);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void startLWModal(Container comp) {
                invokePrivate(comp, "startLWModal");
            }

            @Override
            public void stopLWModal(Container comp) {
                invokePrivate(comp, "stopLWModal");
            }

            /** Calls Container's private no-argument method of that name on comp. */
            private void invokePrivate(Container comp, String name) {
                try {
                    Method m = Container.class.getDeclaredMethod(name);
                    m.setAccessible(true);
                    m.invoke(comp);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        AWTAccessor.setContainerAccessor(containerAccessor);

        setContentPane(new JPanel() {
            private static final long serialVersionUID = -2425488999098236514L;

            {
                setLayout(new ScalingLayoutManager(UpscalingJFrame.this.state));
                setDoubleBuffered(false);
            }

            @Override
            public Dimension getMinimumSize() {
                // Reports the layout's minimum instead of JPanel's own, so updateMinimumSize sizes
                // the frame from the ScalingLayoutManager.
                return getLayout().minimumLayoutSize(this);
            }

            @Override
            public void invalidate() {
                // Each invalidation of the pane recomputes the frame minimum when auto-update is
                // on, so layout changes reach the window's minimum size.
                super.invalidate();
                if (UpscalingJFrame.this.autoUpdateMinimumSize)
                    updateMinimumSize();
            }
        });

        if (autoUpdateMinimumSize)
            updateMinimumSize();

        // repaint shortly after the window has been moved
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                // Each move stops the pending timer and starts a fresh 20 ms one-shot, so a drag
                // of many moves yields one repaint 20 ms after the last move; at scale 1 nothing
                // is scheduled.
                if (state.scale != 1d) {
                    if (motionTimer != null) {
                        motionTimer.stop();
                    }

                    motionTimer = new Timer(20, motionTask);
                    motionTimer.setRepeats(false);
                    motionTimer.start();
                }
            }
        });
    }

    /**
     * Frame minimum is the content minimum plus the insets: a 400x300 content minimum with 8 px
     * side insets, a 31 px top and an 8 px bottom gives 416x339.
     */
    public void updateMinimumSize() {
        Insets in = getInsets();
        Dimension dim = getContentPane().getMinimumSize();
        dim.width += in.left + in.right;
        dim.height += in.top + in.bottom;
        setMinimumSize(dim);
    }

    @Override
    public Graphics getGraphics() {
        // At scale 1 callers get the plain graphics; otherwise the back buffer is brought up to
        // date first, and the graphics come back wrapped together with state.
        if (state.scale == 1) {
            return super.getGraphics();
        }
        state.rebuildBackBufferIfNecessary();
        return new Graphics2DWrapper((Graphics2D) super.getGraphics(), state);
    }

    @Override
    public void paint(Graphics g) {
        if (state.scale == 1) {
            super.paint(g);
            return;
        }
        // Order matters: parentPainted runs before the normal paint. Off-screen mode is turned off
        // only for the upscaler's draw onto g2 and then turned back on. clean runs last.
        Graphics2D g2 = (Graphics2D) g;
        state.parentPainted();
        super.paint(g);
        state.setOffScreen(false);

        Upscaler u = state.getUpscaler();
        // No upscaler matched the current scale, so paint stops with an exception instead of
        // drawing.
        if (u == null)
            throw new IllegalStateException("No upscaler available for the scale " + state.getScale() + "...");
        u.render(g2, state);

        state.setOffScreen(true);
        state.clean();
    }

    public void setScale(double newval) {
        double oldval = state.getScale();

        Insets in = getInsets();
        int px = in.left + in.right, py = in.top + in.bottom;
        int ow = getWidth(), oh = getHeight();
        int pw = ow - px, ph = oh - py;
        // Only the content area scales and the insets stay fixed: with 16 px of side insets, a
        // width of 816 and a scale change from 1 to 2, the new width is 16 + 1600 = 1616.
        int w = px + (int) ((pw * newval/oldval)), h = py + (int) ((ph * newval/oldval));

        // The scale is stored before the minimum is refreshed, so updateMinimumSize sees the new
        // layout. The bounds then move left by half the growth, 400 px in the example above,
        // clamped at 0.
        state.setScale(newval);
        if (autoUpdateMinimumSize)
            updateMinimumSize();
        // keep the window centered on its old position
        setBounds(Math.max(0, getX()-(w-ow)/2), Math.max(0, getY()-(h-oh)/2), w, h);
        repaint();
    }

    public double getScale() {
        return state.getScale();
    }

    public void addUpscaler(Upscaler u) {
        state.addUpscaler(u);
    }
}
