/*
 * Builds the table from background names to Backgrounds out of a directory tree, where each
 * background needs a .png image and a .ey metadata file with the same base name. After scanning,
 * entries missing either file are dropped with a warning. The preload steps then decode images, or
 * also create textures, for the entries flagged PRELOAD.
 */
package owg.lgm.core;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import owg.lgm.common.LGMUtil;
import owg.lgm.res.LGMBackground;
import owg.util.Calc;
import owg.util.opengl.EGL;

public class BackgroundLoader {
	public final HashMap <String, Background> backgrounds = new HashMap <String, Background> ();
	
	/**
	 * Recurses into subdirectories. Files sharing a base name anywhere in the tree fill the same
	 * entry, and a later file replaces an earlier one's field. The extension checks are
	 * case-sensitive.
	 */
	private void scanBackgrounds(File directory) {
		for (File f : directory.listFiles()) {
			if (f.isDirectory()) scanBackgrounds(f);
			else {
				String ext = Calc.getExtension(f.getName());
				String name = Calc.stripExtension(LGMUtil.getLeaf(f.getName()));
				int type = ext.equals("png") ? 1 : ext.equals("ey") ? 2 : 0;
				if (type > 0) {
					Background bg = backgrounds.get(name);
					if (bg == null) {
						bg = new Background(name);
						backgrounds.put(name, bg);
					}
					if (type == 2) bg.metadata = LGMBackground.serializer.read(f);
					else bg.srcFile = f;
				}
			}
		}
	}
	
	public void readBackgrounds(File directory) {
		scanBackgrounds(directory);
		
		// Uses an explicit iterator so that incomplete entries can be removed while the map is
		// being walked.
		Iterator <Map.Entry <String, Background>> iterator = backgrounds.entrySet().iterator();
		while (iterator.hasNext()) {
			Background bg = iterator.next().getValue();
			if (bg.metadata == null || bg.srcFile == null) {
				System.err.println("Warning: Background " + bg.name + " is incomplete and cannot be loaded" + 
						"(metadata=" + bg.metadata + ", srcFile=" + bg.srcFile + ")");
				iterator.remove();
			}
		}
	}
	
	public void preloadImages() {
		for (Background bg : backgrounds.values()) {
			if (bg.metadata.PRELOAD) bg.reloadImage();
		}
	}
	
	public void preloadTextures(EGL <?> egl) {
		for (Background bg : backgrounds.values()) {
			if (bg.metadata.PRELOAD) bg.load();
		}
	}
}
