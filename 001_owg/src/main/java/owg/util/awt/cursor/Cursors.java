/*
 * Provides shared AWT cursors as static fields: the platform's predefined cursors, an invisible
 * cursor built from a 1x1 image, and custom cursors read from PNG resources on the classpath when
 * the class is first initialized. The custom cursors are filled in by one static block inside a
 * single try. If any read fails, that cursor and every one assigned after it stay null, and the
 * only sign is a printed stack trace.
 */
package owg.util.awt.cursor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class Cursors {
	/**
	 * Resize cursors run counterclockwise from east in 45-degree steps (E, NE, N, NW, W, SW, S,
	 * SE), so index k matches a direction of k*45 degrees with north at 90.
	 */
	public static final Cursor [] CURSOR_SCALE = new Cursor [] {
			Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
			Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR),
			Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
			Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR),
			Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR),
			Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR),
			Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR),
			Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR),
	};
	public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static final Cursor MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	public static final Cursor CROSSHAIR_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static final Cursor TEXT_CURSOR = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
	/**
	 * A freshly created ARGB image is fully transparent, so this cursor shows nothing; its hotspot
	 * is the image's only pixel.
	 */
	public static Cursor NO_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "none"); 

	public static Cursor
		ROTATE_CURSOR,
		ADD_CURSOR,
		SUBTRACT_CURSOR,
		MULTIPLY_CURSOR,
		RESIZE_CURSOR,
		PENCIL_CURSOR,
		INVALID_CURSOR;
	

	static {
		try {
			// Assignment order here, not declaration order, decides which cursors stay null after
			// a failure: INVALID comes before SUBTRACT, MULTIPLY, RESIZE and PENCIL. Each Point is
			// the hotspot, the pixel of the image that tracks the pointer position.
			ROTATE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
					ImageIO.read(Cursors.class.getResourceAsStream("/owg/util/awt/cursor/cursorRotate.png")), new Point(2,  28), "Rotate");
			ADD_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
					ImageIO.read(Cursors.class.getResourceAsStream("/owg/util/awt/cursor/cursorAdd.png")), new Point(15,  15), "Add");
			INVALID_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
					ImageIO.read(Cursors.class.getResourceAsStream("/owg/util/awt/cursor/cursorInvalid.png")), new Point(15,  15), "Invalid");
			SUBTRACT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
					ImageIO.read(Cursors.class.getResourceAsStream("/owg/util/awt/cursor/cursorSubtract.png")), new Point(15,  15), "Subtract");
			MULTIPLY_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
					ImageIO.read(Cursors.class.getResourceAsStream("/owg/util/awt/cursor/cursorMultiply.png")), new Point(15,  15), "Multiply");
			RESIZE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
					ImageIO.read(Cursors.class.getResourceAsStream("/owg/util/awt/cursor/cursorResize.png")), new Point(15,  15), "Resize");
			PENCIL_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
					ImageIO.read(Cursors.class.getResourceAsStream("/owg/util/awt/cursor/cursorPencil.png")), new Point(7,  23), "Pencil");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
