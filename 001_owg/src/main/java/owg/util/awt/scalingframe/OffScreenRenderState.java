/*
 * Holds the per-frame off-screen state: the back buffer that the frame's content is painted into
 * at unscaled size, the current scale, two dirty flags, and the upscalers chosen by scale.
 * Painting code calls rebuildBackBufferIfNecessary before drawing, uses getUpscaler to pick how
 * the buffer reaches the screen, and calls clean afterwards. The paint hooks then mark the window
 * dirty again.
 */
package owg.util.awt.scalingframe;

import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

// The OffScreenRenderState is a render state as shared between the UpscalingJFrame, scaling event queue and scaling layout manager.
public class OffScreenRenderState {
	public final JFrame frame;
	
	protected boolean offscreen = true;
	protected boolean imgDirty = true;
	protected boolean winDirty = true;
	protected BufferedImage backBuffer;
	
	protected double scale;
	
	protected double priorityCounter = 0;
	protected RangeList<Upscaler> upscalers;
	
	public OffScreenRenderState(JFrame f, double s) {
		frame = f;
		scale = s;
		upscalers = new RangeList<>();
		addUpscaler(new DefaultUpscaler());
	}
	
	public void rebuildBackBufferIfNecessary() {
		Insets in = frame.getInsets();
		int px = in.left + in.right;
		int py = in.top + in.bottom;
		
		// Insets stay at full size and only the inner area is divided by the scale, rounded up: an
		// 816-wide frame with 8-pixel side insets at scale 2 gives 16 + ceil(800/2) = 416.
		int w = px + (int) Math.ceil((frame.getWidth() - px) / scale);
		int h = py + (int) Math.ceil((frame.getHeight() - py) / scale);
		
		// A new buffer is made only when the size changes, and that marks the image dirty because
		// its contents start blank.
		if (backBuffer == null || backBuffer.getWidth() != w || backBuffer.getHeight() != h) {
			if (backBuffer != null) {
				backBuffer.flush();
			}
			backBuffer = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
			imgDirty = true;
		}
	}
	
	public void parentPainted() {
		if(!winDirty) winDirty = true;
	}
	public void childPainted() {
		// Only the clean-to-dirty transition requests a repaint, so repeated child paints before
		// the next clean queue no extra repaints.
		if(!winDirty) {
			winDirty = true;
			frame.repaint();
		}
	}
	
	public double getScale() {
		return scale;
	}
	
	public void setScale(double newScale) {
		this.scale = newScale;
		this.imgDirty = true;
	}
	
	public void setOffScreen(boolean b) {
		offscreen = b;
	}
	
	public boolean getOffscreen() {
		return offscreen;
	}
	
	public BufferedImage getBackBuffer() {
		return backBuffer;
	}
	
	public boolean isWindowDirty() {
		return winDirty;
	}
	
	public boolean isBackBufferDirty() {
		return imgDirty;
	}
	
	public void clean() {
		winDirty = false;
		imgDirty = false;
	}

	public void addUpscaler(Upscaler u) {
		// Each registration gets a higher priority than the one before it. Where inclusive scale
		// ranges overlap, a later upscaler therefore wins over an earlier one, including the
		// DefaultUpscaler added by the constructor.
		upscalers.addInclusive(u.getMinScale(), u.getMaxScale(), u, priorityCounter++);
	}
	public Upscaler getUpscaler() {
		// Returns null when no registered range covers the scale, for example scales below 1 when
		// only the default upscaler is registered.
		return upscalers.get(scale);
	}
}
