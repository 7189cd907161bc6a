/*
 * Stacks children top to bottom in one column inside a border, each at its preferred height with
 * padding between them. If the column does not fit, positions and heights are scaled down
 * together. Otherwise spare height goes to children in proportion to their y weights or, when no
 * child has weight, shifts the column by the alignment. Each child's width blends its preferred
 * width and the available width by its x weight.
 */
package owg.waark.layouts;

import java.awt.geom.Point2D;
import java.util.List;

import owg.waark.WComponent;
import owg.waark.WContainer;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

/** Stacks components in a single column
 *
 */
public class WVerticalLayout extends WAxisLayout {
	
    public WVerticalLayout(WContainer container){

        super(container,  Y_AXIS);
    }

    public void layout() {
        List<WComponent> childList = container.getChildrenList();
        int totalPadding = axisPadding * (childList.size() - 1);
        WCoordinate optimal = getPreferredSize();
        optimal.x -= (2 * border);
        optimal.y -= (totalPadding + (2 * border));

        WRectangle bounds = container.getContentBounds();
        bounds.w -= (2 * border);
        bounds.h -= totalPadding + (2 * border);

        double internalY;
        float yShrink ;
        int stretchHeight;
        // When onlyShrinkNonZeroWeights is set, a shortfall becomes a negative stretchHeight,
        // which only weighted children absorb.
        if (bounds.h < optimal.y && !onlyShrinkNonZeroWeights) {
            internalY = 0;
            yShrink = (float) (bounds.h + totalPadding) / (optimal.y + totalPadding);
            stretchHeight = 0;
        } else {
            // Example: heights 40 and 20, padding 4, border 2 and content height 100 give bounds.h
            // 92 and stretchHeight 32. With y weights 1 and 1, each child gains 16, becoming 56 at
            // y 0 and 36 at y 60.
            stretchHeight = bounds.h - optimal.y;
            int freeHeight = weightSum == 0? (stretchHeight) : 0;
            internalY = alignment.dy * freeHeight;
            yShrink = 1;
        }

        for (int i = 0; i < childList.size(); i++) {
            WComponent c = childList.get(i);
            Point2D.Double weight = weightSet.get(c);
            WCoordinate pref = c.getPreferredSize();
            double yWeight = weightSum==0? 0 : (weight.y / weightSum);
            double h = pref.y + ((int)(stretchHeight * yWeight));

            double y = internalY;

            int w, x, freeWidth;
            if (bounds.w < pref.x) {
                w = bounds.w;
                freeWidth = 0;
            } else {
                double xWeight = weight.x;
                // Weight 0 keeps the preferred width and 1 fills the whole width. The leftover
                // becomes freeWidth for the alignment offset.
                w = (int)(pref.x*(1-xWeight) + bounds.w*xWeight);
                freeWidth = bounds.w - w;
            }
            x = border+bounds.x + (int)(alignment.dx * freeWidth);
            WRectangle r = new WRectangle(x,  bounds.y + border + (int)(y*yShrink),w,(int)(h*yShrink));
            c.setBounds(r);

            // Advances in unscaled units, so yShrink scales positions as well as heights.
            internalY += axisPadding + h;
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
                h += axisPadding;
            WCoordinate pref = c.getPreferredSize();
            w = Math.max(w, pref.x);
            h += pref.y;
        }
        return new WCoordinate(w + border*2, h + border*2);
    }
}
