/*
 * Maps cursor keys to AWT Cursor objects. loadDefaultCursors reads every public static final
 * WCursor or WCursor[] field of WCursor by reflection. It asks DefaultCursors for each one's image
 * and hotspot and builds a custom cursor from them. getCursor returns an invisible cursor with a
 * warning for keys that were never loaded.
 */
package owg.waark.cursors;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.imageio.ImageIO;

import owg.util.Calc;

public class AWTCursorManager {
	private HashMap<String, Cursor> cursors;
	/**
	 * A blank 1x1 image makes the pointer invisible. It serves for cursors without an image and
	 * for unloaded keys.
	 */
	public final Cursor nullCursor = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "none");
	
	public AWTCursorManager() {
		cursors = new HashMap<>();
	}
	
	public void setCursor(WCursor id, Cursor cur) {
		// Entries go by the string key, so equal WCursor instances share one entry; NO_CURSOR's
		// null key is allowed by HashMap.
		cursors.put(id.key, cur);
	}
	
	public void loadDefaultCursors() {
		for (Field f : WCursor.class.getFields()) {
			final int mod = f.getModifiers();
			if (Modifier.isStatic(mod) && Modifier.isFinal(mod) && Modifier.isPublic(mod)) {
				try {
					if (f.getType() == WCursor.class) {
						loadDefaultCursor((WCursor) f.get(null));
					} else if (f.getType() == WCursor[].class) {
						for (WCursor c : (WCursor[]) f.get(null))
							loadDefaultCursor(c);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	private void loadDefaultCursor(WCursor id) {
		CursorInfo info = null;
		
		try {
			info = DefaultCursors.get(id);
			final Cursor cur;
			// DefaultCursors returns a null stream for a null or unknown key, which maps that key
			// to the invisible cursor.
			if (info.stream == null)
				cur = nullCursor;
			else
				cur = Toolkit.getDefaultToolkit().createCustomCursor(ImageIO.read(info.stream), new Point(info.originX, info.originY), id.key);
			cursors.put(id.key, cur);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// The stream is closed whether reading succeeded or failed; info is still null only if
			// DefaultCursors.get threw.
			if (info != null)
				Calc.forceClose(info.stream);
		}
	}
	
	public Cursor getCursor(WCursor id) {
		Cursor cur = cursors.get(id.key);
		if (cur == null) {
			new Throwable(new StringBuilder("Warning: Trying to use cursor which has not been loaded: ").append(id).toString()).printStackTrace();
			return nullCursor;
		}
		return cur;
	}
	
}
