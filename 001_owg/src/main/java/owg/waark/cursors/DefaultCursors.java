/*
 * Turns a WCursor key into a PNG file name and hotspot, and returns a CursorInfo with an open
 * class-path stream to that image. Several keys share one image, for example opposite resize
 * directions. A null key quietly yields an info with no stream. An unknown key does the same after
 * printing a stack trace. A missing image file becomes an unchecked exception.
 */
package owg.waark.cursors;

import java.io.FileNotFoundException;

import owg.util.ClassPathStream;

public class DefaultCursors {
	
	public static CursorInfo get(WCursor id) {
		final String key = id.key;
		final String fname;
		final int originX, originY;
		try {
			// Thrown only to reach the catch below, which skips printing for this case; NO_CURSOR
			// has a null key.
			if (key == null)
				throw new IllegalArgumentException();
			switch (key) {
				case "HELP":
					fname = "Help.png";
					originX = 15;
					originY = 15;
					break;
				case "CROSSHAIR":
					fname = "Crosshair.png";
					originX = 15;
					originY = 15;
					break;
				case "HAND":
					fname = "Hand.png";
					originX = 12;
					originY = 8;
					break;
				case "ROTATE":
					fname = "Rotate.png";
					originX = 2;
					originY = 28;
					break;
				case "PENCIL":
					fname = "Pencil.png";
					originX = 7;
					originY = 23;
					break;
				case "INVALID":
					fname = "Invalid.png";
					originX = 15;
					originY = 15;
					break;
				case "DEFAULT":
					fname = "Normal.png";
					originX = 2;
					originY = 1;
					break;
				case "WAIT":
					fname = "Wait.png";
					originX = 15;
					originY = 15;
					break;
				case "TEXT":
					fname = "Text.png";
					originX = 15;
					originY = 15;
					break;
				case "MOVE":
					fname = "Move.png";
					originX = 15;
					originY = 15;
					break;
				// E_RESIZE and W_RESIZE both use the horizontal image, just as N/S and each
				// diagonal pair share one.
				case "E_RESIZE":
					fname = "Horizontal Resize.png";
					originX = 15;
					originY = 15;
					break;
				case "W_RESIZE":
					fname = "Horizontal Resize.png";
					originX = 15;
					originY = 15;
					break;
				case "N_RESIZE":
					fname = "Vertical Resize.png";
					originX = 15;
					originY = 15;
					break;
				case "S_RESIZE":
					fname = "Vertical Resize.png";
					originX = 15;
					originY = 15;
					break;
				case "SE_RESIZE":
					fname = "Diagonal Resize Top Left.png";
					originX = 15;
					originY = 15;
					break;
				case "NW_RESIZE":
					fname = "Diagonal Resize Top Left.png";
					originX = 15;
					originY = 15;
					break;
				case "NE_RESIZE":
					fname = "Diagonal Resize Top Right.png";
					originX = 15;
					originY = 15;
					break;
				case "SW_RESIZE":
					fname = "Diagonal Resize Top Right.png";
					originX = 15;
					originY = 15;
					break;
				case "RESIZE":
					fname = "Resize.png";
					originX = 15;
					originY = 15;
					break;
				case "ADD":
					fname = "Resize.png";
					originX = 15;
					originY = 15;
					break;
				case "SUBTRACT":
					fname = "Resize.png";
					originX = 15;
					originY = 15;
					break;
				case "MULTIPLY":
					fname = "Resize.png";
					originX = 15;
					originY = 15;
					break;
				case "DIVIDE":
					fname = "Divide.png";
					originX = 15;
					originY = 15;
					break;
				default:
					// Thrown only as a jump to the catch block, which prints it and returns an
					// imageless info.
					throw new FileNotFoundException(new StringBuilder("Warning: No default cursor for: ").append(id).toString());
			}
		} catch (IllegalArgumentException | FileNotFoundException e) {
			if (e instanceof FileNotFoundException)
				e.printStackTrace();
			// The null stream tells AWTCursorManager to use its invisible cursor; the -1 hotspot
			// is then never read.
			return new CursorInfo(key, null, null, -1, -1);
		}
		
		
		try {
			// For example "HELP" opens "./Help.png" relative to DefaultCursors; the caller must
			// close the stream.
			return new CursorInfo(key, new ClassPathStream(DefaultCursors.class, new StringBuilder("./").append(fname).toString()), "png", originX, originY);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		
	}
	
}
