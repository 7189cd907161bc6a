/*
 * Names a cursor by a string key. The static constants list the known keys and prebuilt instances,
 * which AWTCursorManager finds by reflection on the public static final fields. Equality and
 * hashing go by key alone, so separately built instances with the same key are interchangeable,
 * including two with a null key. A null key stands for no visible cursor.
 */
package owg.waark.cursors;

public class WCursor {
	public static final String DEFAULT = "DEFAULT";
	public static final String HAND = "HAND";
	public static final String WAIT = "WAIT";
	public static final String MOVE = "MOVE";
	public static final String INVALID = "INVALID";
	public static final String PENCIL = "PENCIL";
	public static final String RESIZE = "RESIZE";
	public static final String ADD = "ADD";
	public static final String SUBTRACT = "SUBTRACT";
	public static final String MULTIPLY = "MULTIPLY";
	public static final String DIVIDE = "DIVIDE";
	public static final String ROTATE = "ROTATE";
	public static final String TEXT = "TEXT";
	public static final String CROSSHAIR = "CROSSHAIR";
	public static final String HELP = "HELP";
	public static final String SE_RESIZE = "SE_RESIZE";
	public static final String S_RESIZE = "S_RESIZE";
	public static final String SW_RESIZE = "SW_RESIZE";
	public static final String W_RESIZE = "W_RESIZE";
	public static final String NW_RESIZE = "NW_RESIZE";
	public static final String N_RESIZE = "N_RESIZE";
	public static final String NE_RESIZE = "NE_RESIZE";
	public static final String E_RESIZE = "E_RESIZE";
	/**
	 * The order steps counterclockwise from east in eighth turns: index 0 is E, index 2 is N,
	 * index 4 is W and index 6 is S.
	 */
	public static final WCursor[] CURSOR_SCALE = new WCursor[] {new WCursor(E_RESIZE), new WCursor(NE_RESIZE), new WCursor(N_RESIZE), new WCursor(NW_RESIZE), new WCursor(W_RESIZE), new WCursor(SW_RESIZE), new WCursor(S_RESIZE), new WCursor(SE_RESIZE)};
	public static final WCursor DEFAULT_CURSOR = new WCursor(DEFAULT);
	public static final WCursor HAND_CURSOR = new WCursor(HAND);
	public static final WCursor MOVE_CURSOR = new WCursor(MOVE);
	public static final WCursor CROSSHAIR_CURSOR = new WCursor(CROSSHAIR);
	public static final WCursor WAIT_CURSOR = new WCursor(WAIT);
	public static final WCursor TEXT_CURSOR = new WCursor(TEXT);
	public static final WCursor HELP_CURSOR = new WCursor(HELP);
	/**
	 * The null key gets no image from DefaultCursors, so AWTCursorManager maps it to an invisible
	 * cursor.
	 */
	public static final WCursor NO_CURSOR = new WCursor(null);
	public static final WCursor ROTATE_CURSOR = new WCursor(ROTATE);
	public static final WCursor ADD_CURSOR = new WCursor(ADD);
	public static final WCursor SUBTRACT_CURSOR = new WCursor(SUBTRACT);
	public static final WCursor MULTIPLY_CURSOR = new WCursor(MULTIPLY);
	public static final WCursor DIVIDE_CURSOR = new WCursor(DIVIDE);
	public static final WCursor RESIZE_CURSOR = new WCursor(RESIZE);
	public static final WCursor PENCIL_CURSOR = new WCursor(PENCIL);
	public static final WCursor INVALID_CURSOR = new WCursor(INVALID);
	
	public final String key;
	
	public WCursor(String name) {
		key = name;
	}
	
	@Override
	public int hashCode() {
		// A null key hashes to 0, which keeps hashing consistent with equals treating two null
		// keys as equal.
		return key == null ? 0 : key.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof WCursor) ? (key == null ? ((WCursor) obj).key == null : key.equals(((WCursor) obj).key)) : false;
	}
	
	@Override
	public String toString() {
		// Gives, for example, WCursor(HAND), or WCursor(null) for NO_CURSOR.
		return new StringBuilder(getClass().getSimpleName()).append('(').append(key).append(')').toString();
	}
}
