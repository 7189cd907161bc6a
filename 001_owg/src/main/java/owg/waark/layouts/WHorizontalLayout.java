/*
 * Places children left to right in one row inside a border, each at its preferred width with
 * padding between them. If the row does not fit, positions and widths are scaled down together.
 * Otherwise spare width goes to children in proportion to their x weights or, when no child has
 * weight, shifts the row by the alignment. Each child's height blends its preferred height and the
 * available height by its y weight.
 */
package owg.waark.layouts;

import java.awt.geom.Point2D;
import java.util.List;

import owg.waark.WComponent;
import owg.waark.WContainer;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

/** Stacks components in a single row
 */
public class WHorizontalLayout extends WAxisLayout {

    public WHorizontalLayout(WContainer container) {
        super(container,  X_AXIS);
    }

    public void layout() {
        List<WComponent> childList = container.getChildrenList();
        int totalPadding = axisPadding * (childList.size() - 1);
        WCoordinate optimal = getPreferredSize();
        optimal.x -= (totalPadding + (2 * border));
        optimal.y -= (2 * border);

        WRectangle bounds = container.getContentBounds();
        bounds.w -= totalPadding + (2 * border);
        bounds.h -= (2 * border);
        double internalX;
        float xShrink ;
        int stretchWidth;
        // When onlyShrinkNonZeroWeights is set, a shortfall becomes a negative stretchWidth, which
        // only weighted children absorb.
        if (bounds.w < optimal.x && !onlyShrinkNonZeroWeights) {
            internalX = 0;
            // Example: widths 50 and 30, padding 4, border 2 and content width 60 give bounds.w 52
            // < 80, so xShrink = 56/84 ≈ 0.667. The children land at x 0 with width 33 and at x 36
            // with width 20, ending at 56.
            xShrink = (float) (bounds.w + totalPadding) / (optimal.x + totalPadding);
            stretchWidth = 0;
        } else {
            stretchWidth = bounds.w - optimal.x;
            int freeWidth = weightSum == 0? (stretchWidth) : 0;
            internalX = alignment.dx * freeWidth;
            xShrink = 1;
        }
        for (int i = 0; i < childList.size(); i++) {
            WComponent c = childList.get(i);
            Point2D.Double weight = weightSet.get(c);
            WCoordinate pref = c.getPreferredSize();
            double xWeight = (weightSum == 0)? 0 : (weight.x / weightSum);
            double w = pref.x + ((int)(stretchWidth * xWeight));
            double x = internalX;

            int h, y, freeHeight;
            if (bounds.h < pref.y) {
                h = bounds.h;
                freeHeight = 0;
            } else {
                double yWeight = weight.y;
                // Weight 0 keeps the preferred height and 1 fills the whole height. For example,
                // pref 20, height 40 and weight 0.5 give 30, leaving 10 for the alignment offset.
                h = (int)(pref.y*(1-yWeight) + bounds.h*yWeight);
                freeHeight = bounds.h - h;
            }
            y = border + bounds.y + (int)(alignment.dy * freeHeight);
            WRectangle r = new WRectangle(bounds.x + border + (int)(x*xShrink), y, (int)(w*xShrink),h);
            c.setBounds(r);
            // Advances in unscaled units, so xShrink scales positions as well as widths.
            internalX += axisPadding + w;
        }
    }

    public WCoordinate getPreferredSize() {
        List<WComponent> childList = container.getChildrenList();
        int w = 0, h = 0;
        boolean first = true;
        for (WComponent c : childList) {
            if (first)
                first = false;
            else
                w += axisPadding;
            WCoordinate pref = c.getPreferredSize();
            h = Math.max(h, pref.y);
            w += pref.x;
        }
        return new WCoordinate(w + border*2, h + border*2);
    }
}
