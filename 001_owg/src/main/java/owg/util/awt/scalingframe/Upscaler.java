/*
 * A strategy for drawing a frame's back buffer to the screen, valid over an inclusive range of
 * scales.
 */
package owg.util.awt.scalingframe;

import java.awt.Graphics2D;

public interface Upscaler {
	public void render(Graphics2D g2, OffScreenRenderState state);
	public double getMinScale();
	public double getMaxScale();
}
