package owg.util.opengl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The registry of Wavefront .mtl material libraries, by file, and the line helper the OBJ and BVH loaders share.
 * A library is read on first use (or by {@link #loadDir(File)}) and kept.
 */
public class Mtllib {
	/**
	 * Keyed by absolute file, so relative and absolute paths share one entry. Insertion order
	 * makes getFirstCompatibleMtllib prefer the earliest loaded library.
	 */
	private static final LinkedHashMap<File, HashMap<String, Material>> libs = new LinkedHashMap<>();

	/** Drops the first n characters of the line, cuts it at a '#' comment and trims it. */
	public static String strip(String line, int n) {
		// n must not exceed the line length.
		line = line.substring(n);
		int comment = line.indexOf('#');
		if (comment != -1) {
			line = line.substring(0, comment);
		}
		return line.trim();
	}

	/** Whether the library has been loaded. */
	public static synchronized boolean exists(File mtl) {
		return mtl != null && libs.containsKey(mtl.getAbsoluteFile());
	}

	/** Loads every .mtl file in the directory that is not loaded yet. */
	public static synchronized void loadDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lower-casing with ENGLISH matches ".MTL" the same way under any default locale.
			if (f.isFile() && f.getName().toLowerCase(Locale.ENGLISH).endsWith(".mtl") && !exists(f)) {
				load(f);
			}
		}
	}

	/** @return The first loaded library that defines all the names, or null if there is none or no name is needed */
	public static synchronized File getFirstCompatibleMtllib(ArrayList<String> names) {
		// With nothing needed, null is returned rather than an arbitrary library.
		if (names.isEmpty()) {
			return null;
		}
		for (File f : libs.keySet()) {
			if (isCompatible(f, names)) {
				return f;
			}
		}
		return null;
	}

	/** Whether the library (which may be null: it defines nothing) defines all the names. */
	public static synchronized boolean isCompatible(File mtl, ArrayList<String> names) {
		HashMap<String, Material> lib = lib(mtl);
		for (String name : names) {
			if (lib == null || !lib.containsKey(name)) {
				return false;
			}
		}
		return true;
	}

	/** @return The material, or null if the library does not define it */
	public static synchronized Material getMaterial(File mtl, String name) {
		HashMap<String, Material> lib = lib(mtl);
		return lib == null ? null : lib.get(name);
	}

	private static HashMap<String, Material> lib(File mtl) {
		if (mtl == null) {
			return null;
		}
		HashMap<String, Material> lib = libs.get(mtl.getAbsoluteFile());
		// A file that does not exist is not cached and gives null; an existing one is read once.
		if (lib == null && mtl.isFile()) {
			lib = load(mtl);
		}
		return lib;
	}

	private static HashMap<String, Material> load(File mtl) {
		HashMap<String, Material> lib = new HashMap<>();
		try (BufferedReader br = new BufferedReader(new FileReader(mtl))) {
			Material m = null;
			String line;
			while ((line = br.readLine()) != null) {
				line = strip(line, 0);
				if (line.startsWith("newmtl")) {
					m = new Material(strip(line, 6));
					lib.put(m.name, m);
				} else if (m == null) {
					continue;
				} else if (line.startsWith("Kd ")) {
					// Reads the first three numbers after "Kd".
					String[] rgb = strip(line, 2).split("\\s+");
					for (int i = 0; i < 3; i++) {
						m.diffuse[i] = Float.parseFloat(rgb[i]);
					}
				} else if (line.startsWith("d ")) {
					m.alpha = Float.parseFloat(strip(line, 1));
				} else if (line.startsWith("map_Kd ")) {
					// Options before the file name are skipped by taking the last word, and the
					// directory is dropped, so only the file name reaches TextureLib.
					String[] args = strip(line, 6).split("\\s+");
					String file = new File(args[args.length - 1]).getName();
					m.texture = TextureLib.texNameStringProcessorInstance.modify(file);
				}
			}
		} catch (IOException | NumberFormatException e) {
			// The materials read before the error are kept, and the library is still cached, so it
			// is not read again.
			System.err.println("Failed to read material library: " + mtl);
			e.printStackTrace();
		}
		libs.put(mtl.getAbsoluteFile(), lib);
		return lib;
	}
}
