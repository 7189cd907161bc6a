/*
 * Holds editable key binding strings, loaded through a shallow serializer, and matches AWT key
 * events against them. Each string lists one or more keystrokes in KeyStroke text form, separated
 * by '|', and parsed results are cached per string in a shared static map.
 */
package owg.util.editor2d;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.KeyStroke;

import owg.shallowserializer.ShallowSerializer;

public class Editor2DKeyBindings {

	static final ShallowSerializer<Editor2DKeyBindings> serializer = new ShallowSerializer<>(Editor2DKeyBindings.class);

	public static Editor2DKeyBindings open(String path){
		return serializer.read(path);
	}

	static final HashMap<String, KeyStroke[]> keystrokes = new HashMap<>();

	/** Parses a '|'-separated list of keystrokes, caching the result per binding string. */
	public static KeyStroke[] getKeyStrokes(String keybinding){
		KeyStroke[] keys = keystrokes.get(keybinding);
		if (keys == null){
			ArrayList<KeyStroke> tmp = new ArrayList<>();
			int psplit = 0;
			// For "S|M" this yields "S" then "M", and a trailing '|' ends the loop without an
			// extra entry. Unparsable parts are warned about and dropped, and the filtered array
			// is cached, so each warning is printed once per string.
			do{
				int nsplit = keybinding.indexOf('|', psplit);
				if (nsplit == -1)
					nsplit = keybinding.length();
				String substr = keybinding.substring(psplit, nsplit);
				KeyStroke ks = KeyStroke.getKeyStroke(substr);
				if (ks == null)
					System.err.println("Warning: Invalid keystroke \"" + substr + "\"");
				else
					tmp.add(ks);
				psplit = nsplit + 1;
			}while(psplit < keybinding.length());
			keys = tmp.toArray(new KeyStroke[tmp.size()]);
			keystrokes.put(keybinding, keys);
		}
		return keys;
	}

	public static boolean matches(AWTEvent e, String keybinding){
		if (e instanceof KeyEvent){
			KeyStroke[] keystrokes = getKeyStrokes(keybinding);
			KeyEvent ke = (KeyEvent)e;
			for(KeyStroke ks : keystrokes)
				if (ke.getID() == (ks.isOnKeyRelease() ? KeyEvent.KEY_RELEASED : KeyEvent.KEY_PRESSED) &&
						ke.getKeyCode() == ks.getKeyCode() &&
						(ke.getModifiers() | ke.getModifiersEx()) == ks.getModifiers())
					return true;
			return false;
		}
		return false;
	}

	/**
	 * Default binding strings, in the format getKeyStrokes parses.
	 */
	public String toggleEditMode = "TAB";
	public String scale = "S|M";
}
