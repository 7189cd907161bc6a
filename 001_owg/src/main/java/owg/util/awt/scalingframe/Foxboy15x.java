package owg.util.awt.scalingframe;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

/**
 * Fixed 1.5× upscaler: each 2×2 source block becomes a 3×3 destination block, and every output
 * pixel copies one source pixel, never a blend.
 */
public class Foxboy15x implements Upscaler {
	/**
	 * SS = 1, SA = SB ≈ 0.816, SL ≈ 0.707.
	 */
	private static final double
		SS = 1 / Math.sqrt(1),
		SA = 1 / Math.sqrt(1.5),
		SB = SA,
		SL = 1 / Math.sqrt(2);
	// indexed by destination phase [y][x], then by source offset [y][x]
	private static final double [][][][] MASK = new double [][][][] {
		{{
			{SL, SA},
			{SB, SS}
		}, {
			{SA, SL},
			{SS, SB}
		}},
		{{
			{SB, SS},
			{SL, SA}
		}, {
			{SS, SB},
			{SA, SL}
		}}		
	};

	public void render(Graphics2D g2, OffScreenRenderState state) {
		Insets in = state.frame.getInsets();
		BufferedImage imgSrc = state.getBackBuffer();
		
		// The back buffer is TYPE_3BYTE_BGR, so each pixel is 3 bytes and the insets are left out.
		int sw = imgSrc.getWidth()-in.left-in.right;
		int sh = imgSrc.getHeight()-in.top-in.bottom;
		byte [] src = new byte[sw*sh*3];
		imgSrc.getRaster().getDataElements(in.left, in.top, sw, sh, src);
		
		// target screen is 3/2 the size
		int dw = sw * 3 / 2;
		// Integer division truncates: sw = 5 gives dw = 7.
		int dh = sh * 3 / 2;
		byte [] dst = new byte [dw*dh*3];
		
		for(int dy=0;dy<dh;dy++) {
			for(int dx=0;dx<dw;dx++) {
				int di = (dx + dw * dy)*3;
				// first row or column of a destination 3x3 block: copy the nearest source pixel
				if (dx % 3 == 0 || dy % 3 == 0) {
					// dx = 0, 3, 6 map to sx = 0, 2, 4; the clamp keeps odd sizes in bounds.
					int sx = Math.min(sw-1, (dx * 2 + 1) / 3);
					int sy = Math.min(sh-1, (dy * 2 + 1) / 3);
					
					int si = (sx + sw * sy) * 3;
					dst[di] = src[si];
					dst[di+1] = src[si+1];
					dst[di+2] = src[si+2];
					continue;
				}
				// source pixel block: up to 2x2
				int sx = Math.min(sw-1, dx * 2 / 3);
				// dx = 3k+1 starts the window at 2k, and dx = 3k+2 starts it at 2k+1.
				int sy = Math.min(sh-1, dy * 2 / 3);
				// At the last column or row the window shrinks to one pixel so reads stay inside
				// src.
				int mmx = sx >= sw-1 ? 1 : 2;
				int mmy = sy >= sh-1 ? 1 : 2;
				
				// which mask?
				double [][] mask = MASK[dy % 3 - 1][dx % 3 - 1];
				
				// get all values. up to 12: 4 pixels with rgb
				short[] ref = new short[12];
				double[] acc = new double[3]; // cumulative value (rgb)
				int i = 0;
				// Only the weights actually used are summed, so a clipped window still averages
				// correctly.
				double div = 0; // sum of all used mask values
				
				for (int y = 0; y < mmy; y++) {
					for (int x = 0; x < mmx; x++) {
						int si = (sx + x + sw * (sy + y)) * 3;
						ref[i] = (short) (src[si] & 255);
						ref[i + 1] = (short) (src[si + 1] & 255);
						ref[i + 2] = (short) (src[si + 2] & 255);
						div += mask[y][x];
						acc[0] += ref[i] * mask[y][x];
						acc[1] += ref[i + 1] * mask[y][x];
						acc[2] += ref[i + 2] * mask[y][x];
						i+=3;
					}
				}
				// divide by cumulative masks used
				acc[0] /= div;
				acc[1] /= div;
				acc[2] /= div;
				// find the pixel closest to the acc value
				double dist = Double.MAX_VALUE;
				// Nearest by summed absolute channel difference; strict < keeps the first pixel in
				// row-major order on ties.
				int tx=-1;
				int ty=-1;
				
				i=0;
				for (int y = 0; y < mmy; y++) {
					for (int x = 0; x < mmx; x++) {
						double tmp = Math.abs(acc[0]-ref[i])+Math.abs(acc[1]-ref[i+1])+Math.abs(acc[2]-ref[i+2]);
						if(tmp < dist) {
							dist = tmp;
							tx=x;
							ty=y;
						}
						i+=3;
					}
				}
				// write to destination
				int si = (sx + tx + sw * (sy + ty)) * 3;
				assert(di+3 <= dst.length);
				assert(si+3 <= src.length) : (si+3)+" > "+src.length+" with tx "+tx+" ty "+ty;
				dst[di] = src[si];
				dst[di+1] = src[si+1];
				dst[di+2] = src[si+2];
			}
		}
		
		BufferedImage imgDst = new BufferedImage(dw, dh, BufferedImage.TYPE_3BYTE_BGR);
		imgDst.getRaster().setDataElements(0, 0, dw, dh, dst);
		g2.drawImage(imgDst, in.left, in.top, null);
	}
	/**
	 * Min equals max, so this upscaler is chosen only at exactly 1.5.
	 */
	public double getMinScale() {
		return 1.5;
	}
	public double getMaxScale() {
		return 1.5;
	}
}
