/*
 * Holds the state shared by the one-axis layouts: per-child weight pairs, their running sum along
 * the layout axis, padding, border and alignment. Subclasses read weightSet and weightSum during
 * layout. Adding a child, removing one or resizing the container only marks the layout dirty.
 */
package owg.waark.layouts;

import java.awt.geom.Point2D;
import java.util.HashMap;

import owg.util.euclidian.Compass;
import owg.waark.WComponent;
import owg.waark.WContainer;
import owg.waark.WLayout;

/** Base for layouts that arrange child components along one axis, tracking a stretch weight per child.
 *
 */
public abstract class WAxisLayout extends WLayout {
    public static final byte X_AXIS = 0;
    public static final byte Y_AXIS = 1;

    public final byte layoutAxis;
    public Compass alignment;
    public int axisPadding = 4;
    public int border = 2;

    protected HashMap<WComponent, Point2D.Double> weightSet;
    protected double weightSum;
    /**
     * Weights for the next child added. componentAdded copies the current values into weightSet,
     * so set them before adding that child.
     */
    public double[] cStretch;
    public boolean onlyShrinkNonZeroWeights = false;

    public WAxisLayout(WContainer container, byte axis) {
        super(container);
        this.layoutAxis = axis;
        alignment = Compass.NORTHWEST;
        weightSet = new HashMap<WComponent, Point2D.Double>();
        weightSum = 0;
        cStretch = new double[2];
        // cStretch is still zero here, so existing children get zero weights, which matches a
        // weightSum of 0.
        for (WComponent c : container.getChildrenList())
            weightSet.put(c, new Point2D.Double(cStretch[0], cStretch[1]));
    }

    public void containerResized() {
        setDirty(true);
    }

    public void componentAdded(WComponent child) {
        weightSet.put(child, new Point2D.Double(cStretch[0], cStretch[1]));
        // Only the weight along the layout axis is summed. Subclasses use the cross-axis weight
        // directly as a 0-to-1 fraction.
        weightSum += cStretch[layoutAxis];
        setDirty(true);
    }

    public void componentRemoved(WComponent child) {
        Point2D.Double removed = weightSet.remove(child);
        if (layoutAxis == X_AXIS)
            weightSum -= removed.x;
        else
            weightSum -= removed.y;
        setDirty(true);
    }

}
