/*
 * Draws the back buffer onto the frame, scaled by the state's current scale, using a configurable
 * interpolation hint, and reports the scale range it accepts. The no-argument form covers every
 * scale from 1 upward with nearest-neighbour sampling.
 */
package owg.util.awt.scalingframe;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

public class DefaultUpscaler implements Upscaler {
	// rendering properties
	protected Object interpolation;
	protected double min, max;
	
	public DefaultUpscaler() {
		// RangeList.addInclusive turns Double.MAX_VALUE into positive infinity, so no upper limit
		// applies.
		this(1, Double.MAX_VALUE, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	}
	public DefaultUpscaler(double minScale, double maxScale, Object interpolationHint) {
		interpolation = interpolationHint;
		min = minScale;
		max = maxScale;
	}

	public void render(Graphics2D g2, OffScreenRenderState state) {
		Insets in = state.frame.getInsets();
		
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
		
		// Translating, scaling and translating back scales about the inner top-left corner, so the
		// inset area keeps its position and only the content inside the insets grows.
		g2.translate(in.left, in.top);
		g2.scale(state.getScale(), state.getScale());
		g2.translate(-in.left, -in.top);
		g2.drawImage(state.getBackBuffer(), 0, 0, null);
	}
	public double getMinScale() {
		return min;
	}
	public double getMaxScale() {
		return max;
	}
}
