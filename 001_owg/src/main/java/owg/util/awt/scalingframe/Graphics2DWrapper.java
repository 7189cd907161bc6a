/*
 * Keeps two Graphics2D objects in step and picks one of them for each call. Every state setter
 * (transform, clip, colour, mode, font, composite, paint, stroke, hints, background) is applied to
 * real and back alike, so whichever is picked later already has the same settings. Queries and
 * drawing go through target(), which reads the shared state's off-screen flag anew on every call,
 * so flipping that flag between calls redirects the calls that follow without any copying. Each
 * drawing call then passes through painted(), which reports to the state only when the back buffer
 * was drawn on.
 */
package owg.util.awt.scalingframe;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The graphics of an {@link UpscalingJFrame} whose scale is not 1: state changes go to both the window's real graphics
 * and the back buffer's graphics; drawing goes to the back buffer while the {@link OffScreenRenderState} is off-screen
 * (and then marks the window dirty), otherwise to the real graphics.
 */
public class Graphics2DWrapper extends Graphics2D {
	/**
	 * real is the graphics passed in and back draws into the state's back buffer; dispose()
	 * releases both together.
	 */
	protected final Graphics2D real, back;
	/**
	 * Shared with every copy made by create(), so one off-screen switch governs the wrapper and
	 * all its copies at once.
	 */
	protected final OffScreenRenderState state;

	public Graphics2DWrapper(Graphics2D real, OffScreenRenderState state) {
		// Makes a fresh graphics on the back buffer and then copies only colour, font and
		// background from real; transform, clip, stroke, composite, paint and hints on back start
		// as createGraphics gives them, and match real only once they are set through this
		// wrapper.
		this(real, state.getBackBuffer().createGraphics(), state);
		back.setColor(real.getColor());
		back.setFont(real.getFont());
		back.setBackground(real.getBackground());
	}

	/**
	 * Takes both graphics as given, with no syncing; create() calls it with two forks that already
	 * carry their parents' settings.
	 */
	protected Graphics2DWrapper(Graphics2D real, Graphics2D back, OffScreenRenderState state) {
		this.real = real;
		this.back = back;
		this.state = state;
	}

	/** The graphics that drawing and queries currently go to. */
	protected Graphics2D target() {
		// Not cached: with the flag on, getColor() returns back's colour, and once the flag is off
		// the very next call returns real's.
		return state.getOffscreen() ? back : real;
	}

	protected boolean painted(boolean result) {
		// Drawing on real is never reported. The argument comes back unchanged, so drawImage can
		// hand the draw's own result through, while the void draws pass true and ignore it; the
		// report is made even when drawImage returns false.
		if (state.getOffscreen())
			state.childPainted();
		return result;
	}

	@Override
	public Graphics create() {
		// Forks both graphics, so setters on the copy leave this wrapper's settings alone, yet the
		// copy keeps the same state object, so a flag change seen here is seen there too.
		return new Graphics2DWrapper((Graphics2D) real.create(), (Graphics2D) back.create(), state);
	}

	@Override
	public void dispose() {
		// Releases real and the back graphics; the back buffer image itself stays with the state.
		real.dispose();
		back.dispose();
	}

	// state changes

	@Override
	public void translate(int x, int y) {
		// Mirrored so the two transforms stay equal: after translate(10, 5), drawLine from (0,0)
		// starts at (10,5) of the earlier space whichever target draws it.
		real.translate(x, y);
		back.translate(x, y);
	}

	@Override
	public void translate(double tx, double ty) {
		real.translate(tx, ty);
		back.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		real.rotate(theta);
		back.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		real.rotate(theta, x, y);
		back.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		real.scale(sx, sy);
		back.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy) {
		real.shear(shx, shy);
		back.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform tx) {
		real.transform(tx);
		back.transform(tx);
	}

	@Override
	public void setTransform(AffineTransform tx) {
		real.setTransform(tx);
		back.setTransform(tx);
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		// clipRect and clip intersect each graphics' own current clip, so clips that differed
		// before stay different; setClip replaces both with the same region.
		real.clipRect(x, y, width, height);
		back.clipRect(x, y, width, height);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		real.setClip(x, y, width, height);
		back.setClip(x, y, width, height);
	}

	@Override
	public void setClip(Shape clip) {
		real.setClip(clip);
		back.setClip(clip);
	}

	@Override
	public void clip(Shape s) {
		real.clip(s);
		back.clip(s);
	}

	@Override
	public void setColor(Color c) {
		real.setColor(c);
		back.setColor(c);
	}

	@Override
	public void setPaintMode() {
		real.setPaintMode();
		back.setPaintMode();
	}

	@Override
	public void setXORMode(Color c1) {
		// The XOR colour goes to both, so a later draw combines pixels the same way on either
		// target.
		real.setXORMode(c1);
		back.setXORMode(c1);
	}

	@Override
	public void setFont(Font font) {
		real.setFont(font);
		back.setFont(font);
	}

	@Override
	public void setComposite(Composite comp) {
		real.setComposite(comp);
		back.setComposite(comp);
	}

	@Override
	public void setPaint(Paint paint) {
		real.setPaint(paint);
		back.setPaint(paint);
	}

	@Override
	public void setStroke(Stroke s) {
		real.setStroke(s);
		back.setStroke(s);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		// Hints are mirrored as well; getRenderingHints() reads them back from the current target
		// only.
		real.setRenderingHint(hintKey, hintValue);
		back.setRenderingHint(hintKey, hintValue);
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		real.setRenderingHints(hints);
		back.setRenderingHints(hints);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		real.addRenderingHints(hints);
		back.addRenderingHints(hints);
	}

	@Override
	public void setBackground(Color color) {
		real.setBackground(color);
		back.setBackground(color);
	}

	// queries

	@Override
	public AffineTransform getTransform() {
		// Queries read only the current target. Because the setters are mirrored the two normally
		// agree, but a value never set through this wrapper, such as real's starting transform,
		// comes from whichever graphics target() picks.
		return target().getTransform();
	}

	@Override
	public Rectangle getClipBounds() {
		return target().getClipBounds();
	}

	@Override
	public Shape getClip() {
		return target().getClip();
	}

	@Override
	public Color getColor() {
		return target().getColor();
	}

	@Override
	public Font getFont() {
		return target().getFont();
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		// Metrics come from the target's font and render context, so measured widths follow the
		// graphics that will draw the text.
		return target().getFontMetrics(f);
	}

	@Override
	public Composite getComposite() {
		return target().getComposite();
	}

	@Override
	public Paint getPaint() {
		return target().getPaint();
	}

	@Override
	public Stroke getStroke() {
		return target().getStroke();
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return target().getRenderingHint(hintKey);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return target().getRenderingHints();
	}

	@Override
	public Color getBackground() {
		return target().getBackground();
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		// While off-screen this is the back buffer image's configuration, not the window's.
		return target().getDeviceConfiguration();
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return target().getFontRenderContext();
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		// Tests against the target's own transform, clip and stroke.
		return target().hit(rect, s, onStroke);
	}

	// drawing

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		// Moves pixels within the target only: off-screen it shifts the back buffer and leaves the
		// window's pixels as they were.
		target().copyArea(x, y, width, height, dx, dy);
		painted(true);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		target().drawLine(x1, y1, x2, y2);
		painted(true);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		target().fillRect(x, y, width, height);
		painted(true);
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		// Fills with the background colour, which setBackground mirrors into both and the public
		// constructor copied from real.
		target().clearRect(x, y, width, height);
		painted(true);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		target().drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		painted(true);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		target().fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		painted(true);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		target().drawOval(x, y, width, height);
		painted(true);
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		target().fillOval(x, y, width, height);
		painted(true);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		target().drawArc(x, y, width, height, startAngle, arcAngle);
		painted(true);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		target().fillArc(x, y, width, height, startAngle, arcAngle);
		painted(true);
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		target().drawPolyline(xPoints, yPoints, nPoints);
		painted(true);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		target().drawPolygon(xPoints, yPoints, nPoints);
		painted(true);
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		target().fillPolygon(xPoints, yPoints, nPoints);
		painted(true);
	}

	@Override
	public void draw(Shape s) {
		target().draw(s);
		painted(true);
	}

	@Override
	public void fill(Shape s) {
		target().fill(s);
		painted(true);
	}

	@Override
	public void drawString(String str, int x, int y) {
		target().drawString(str, x, y);
		painted(true);
	}

	@Override
	public void drawString(String str, float x, float y) {
		target().drawString(str, x, y);
		painted(true);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		target().drawString(iterator, x, y);
		painted(true);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		target().drawString(iterator, x, y);
		painted(true);
	}

	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		target().drawGlyphVector(g, x, y);
		painted(true);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		target().drawRenderedImage(img, xform);
		painted(true);
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		target().drawRenderableImage(img, xform);
		painted(true);
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		target().drawImage(img, op, x, y);
		painted(true);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// The draw's boolean goes through painted() unchanged, so callers still learn whether the
		// image was fully drawn, while back-buffer drawing is reported either way.
		return painted(target().drawImage(img, xform, obs));
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return painted(target().drawImage(img, x, y, observer));
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return painted(target().drawImage(img, x, y, width, height, observer));
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return painted(target().drawImage(img, x, y, bgcolor, observer));
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return painted(target().drawImage(img, x, y, width, height, bgcolor, observer));
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return painted(target().drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer));
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		// Same routing for the variant that maps a source rectangle onto a destination rectangle
		// over a background colour.
		return painted(target().drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer));
	}
}
