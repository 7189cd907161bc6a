/*
 * Turns resource paths into Java package and class names, splits slash- or backslash-separated
 * paths, and edits 4-byte-per-pixel image buffers in place. Both name converters share one cleanup
 * step, then either lower-case the whole result or upper-case its first letter. For class names, a
 * translation-map entry takes priority over that cleanup.
 */
package owg.lgm.common;

import java.util.HashMap;

public class LGMUtil {
	public final static String CREATION_CODE_CLASS_SUFFIX = "CreationCodes", GLOBAL_CLASS_SUFFIX = "Globals",
			SCRIPTS_CLASS_SUFFIX = "Scripts", MAIN_CLASS_SUFFIX = "Main";
	public final static String ACCESSORY_PACKAGE_NAME = "accessories", 
			MAIN_PACKAGE_NAME = "main", 
			ICON_TABLE_FILE_NAME = "icon.txt", 
			NAME_TRANSLATION_MAP_FILE_NAME = "nameTranslationMap.txt",
			SOURCE_FOLDER_SUFFIX = "Src";
	
	public static final String SOUNDFONT_FOLDER_NAME = "Soundfont";
	public static final String SOUNDFONT_SETTINGS_FILE_NAME = "soundfont.txt";
	public static final String AUDIO_SETTINGS_FILE_NAME = "audiosettings.txt";

	/**
	 * Example: "/My Room" loses its leading slash and its space, then is lower-cased to "myroom".
	 */
	public static String convertToPackageName(String fname) {
		fname = convertBase(fname);
		return fname.toLowerCase();
	}

	/**
	 * A map entry for the raw name is returned unchanged; otherwise "/my room" becomes "Myroom". A
	 * name that is empty after cleanup makes charAt(0) throw.
	 */
	public static String convertToClassName(HashMap<String, String> nameTranslationMap, String fname) {
		if (nameTranslationMap != null) {
			String tname = nameTranslationMap.get(fname);
			if (tname != null)
				return tname;
		}
		fname = convertBase(fname);
		fname = "" + Character.toUpperCase(fname.charAt(0)) + fname.substring(1);
		return fname;
	}

	/**
	 * Strips at most one leading separator and removes every space. It then swaps a fixed set of
	 * two-character sequences for ASCII letters, matching each as a regex.
	 */
	private static String convertBase(String fname) {
		if (fname.startsWith("/") || fname.startsWith("\\"))
			fname = fname.substring(1);
		fname = fname.replace(" ", "");
		fname = fname.replaceAll("\u00c3\u0153", "U");
		fname = fname.replaceAll("\u00c3\u00bc", "u");
		fname = fname.replaceAll("\u00c3\u2020", "AE");
		fname = fname.replaceAll("\u00c3\u00a6", "ae");
		fname = fname.replaceAll("\u00c3\u02dc", "OE");
		fname = fname.replaceAll("\u00c3\u00b8", "oe");
		fname = fname.replaceAll("\u00c3\u2026", "AA");
		fname = fname.replaceAll("\u00c3\u00a5", "aa");

		return fname;
	}

	/**
	 * The leading separator is skipped only while searching, so "/sprites/a.png" gives "/sprites".
	 * A backslash is searched for before a slash.
	 */
	public static String getRoot(String fname) {
		int fromIndex = fname.startsWith("/") || fname.startsWith("\\") ? 1 : 0;
		int separatorIndex = fname.indexOf('\\', fromIndex);
		if (separatorIndex == -1) separatorIndex = fname.indexOf('/', fromIndex);
		if (separatorIndex == -1) separatorIndex = fname.length();
		return fname.substring(0, separatorIndex);
	}

	/**
	 * When neither separator occurs, -1 plus 1 is 0 and the whole string is returned; "a/b/c.png"
	 * gives "c.png".
	 */
	public static String getLeaf(String fname) {
		int separatorIndex = fname.lastIndexOf('\\');
		if (separatorIndex == -1) separatorIndex = fname.lastIndexOf('/');
		return fname.substring(1+separatorIndex);
	}
	
	/**
	 * Bytes are R, G, B, A per pixel. The key colour is the first pixel of the last row, and every
	 * pixel whose RGB matches it, ignoring alpha, has all four bytes zeroed.
	 */
	public static void makeTransparent(byte[] rgba, int width, int height) {
		//remove bottom-left
		byte pr = rgba[(height - 1) * width * 4];
		byte pg = rgba[(height - 1) * width * 4 + 1];
		byte pb = rgba[(height - 1) * width * 4 + 2];
		for (int j = 0; j < rgba.length; j += 4) {
			if (rgba[j] == pr && rgba[j + 1] == pg && rgba[j + 2] == pb) {
				rgba[j + 0] = 0;
				rgba[j + 1] = 0;
				rgba[j + 2] = 0;
				rgba[j + 3] = 0;
			}
		}
	}

	/**
	 * Swaps row y with row h-1-y through a one-row buffer; with an odd h the middle row stays
	 * where it is.
	 */
	public static void flipImage(byte[] data, int w, int h) {
		byte[] copyBuffer = new byte[w * 4];
		for (int y = 0; y < h / 2; y++) {
			int topOffset = y * w * 4;
			int bottomOffset = (h - 1 - y) * w * 4;
			System.arraycopy(data, topOffset, copyBuffer, 0, w * 4);
	
			System.arraycopy(data, bottomOffset, data, topOffset, w * 4);
			System.arraycopy(copyBuffer, 0, data, bottomOffset, w * 4);
		}
	}
}
