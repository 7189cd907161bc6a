/*
 * Shows an undecorated splash window with a progress bar and centered status text. The constructor
 * builds and shows the frame synchronously on the AWT event thread, so loaded() and dispose() can
 * assume the frame and panel exist. loaded() stores progress and text in volatile fields and
 * queues a repaint that reads them. dispose() queues hiding the frame and flushing the images.
 */
package owg.lgm.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Panel;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

public class LoadingIndicator {
	protected static final FontRenderContext NULL_FRC = new FontRenderContext(null, false, false);
	private Image iconImage;
	private BufferedImage loaderSplash;
	private BufferedImage loaderProgress;
	private BufferedImage loaderFiller;
	/**
	 * Fraction of the bar width to fill; 0.5 on a 300-pixel panel fills 142 of the 284 bar pixels.
	 */
	private volatile double loaderProg;
	private volatile String loaderStr;
	private volatile Frame loaderFrame;
	private volatile Panel loaderPanel;
	private volatile boolean transparent;
	public Font font=new Font("Arial Black", 0, 16);

	public LoadingIndicator(final String title, final Image iconImage, final BufferedImage loaderSplash, final BufferedImage loaderProgress, final BufferedImage loaderFiller, final float alpha) {
		this.iconImage = iconImage;
		this.loaderSplash = loaderSplash;
		this.loaderProgress = loaderProgress;
		this.loaderFiller = loaderFiller;
		loaderProg =0;
		loaderStr ="";

		try {
			// Waits until the frame is built so that later calls never see it null; any failure is
			// rethrown unchecked.
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					loaderFrame = new Frame(title);
					if(iconImage != null) {
						loaderFrame.setIconImage(iconImage);
					}

					loaderFrame.setUndecorated(true);

					GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
					GraphicsDevice gd = ge.getDefaultScreenDevice();

					// Per-pixel translucency decides between a clear background with the given
					// opacity and a plain white one.
					transparent = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);

					if (transparent) {
						loaderFrame.setBackground(new Color(0, 0, 0, 0));
						loaderFrame.setOpacity(alpha);
					} else {
						loaderFrame.setBackground(Color.WHITE);
					}

					loaderPanel = new Panel() {
						private static final long serialVersionUID = 134569490532L;
						@Override
						public void paint(Graphics g) {
							g.setColor(Color.WHITE);
							g.drawImage(loaderSplash, 0, 0, null);
							int w = getWidth();
							int h = getHeight();
							int bw = (w-16);
							// -1 marks that no bar height is known yet, so the filler falls back
							// to its own height.
							int bh = -1;
							if(loaderProgress != null) {
								bh = loaderProgress.getHeight();
								g.drawImage(loaderProgress, 8, h - 8 - bh, bw, bh, null);
							}
							if(loaderFiller != null) {
								if(bh == -1)
									bh = loaderFiller.getHeight();
								g.drawImage(loaderFiller, 8, h - 8 - bh, (int)(bw*loaderProg), bh, null);
							}
							g.setFont(font);
							// XOR drawing keeps the text visible over both the splash and the bar.
							g.setXORMode(Color.BLACK);
							// Centers the text horizontally and places it near the vertical middle
							// of the bar.
							g.drawString(loaderStr, (int)(w/2 - (font.getStringBounds(loaderStr, NULL_FRC).getWidth()/2)), h - 8 - (bh/2) + 4);
						}
					};
					// The window takes the splash's size, so loaderSplash must not be null.
					loaderPanel.setPreferredSize(new Dimension(loaderSplash.getWidth(), loaderSplash.getHeight()));
					loaderFrame.add(loaderPanel);
					loaderFrame.pack();
					loaderFrame.setLocationRelativeTo(null);
					loaderFrame.setVisible(true);
				}
			});
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void loaded(double progress, String text) {
		System.out.println(text);
		loaderProg = progress;
		loaderStr = text;
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The clear background is reapplied before each repaint while translucent.
				if (transparent)
					loaderFrame.setBackground(new Color(0, 0, 0, 0));
				loaderPanel.repaint();
			}
		});
	}

	public void dispose() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				loaderFrame.setVisible(false);
				loaderFrame.dispose();
				if(iconImage != null)
					iconImage.flush();
				loaderSplash.flush();
				if(loaderProgress != null)
					loaderProgress.flush();
				if(loaderFiller != null)
					loaderFiller.flush();
			}
		});
	}
}
