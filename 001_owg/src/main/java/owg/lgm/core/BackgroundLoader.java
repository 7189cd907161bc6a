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
	
	private void scanBackgrounds(File directory) {
		for (File f : directory.listFiles()) {
			if (f.isDirectory()) scanBackgrounds(f);
			else {
				String ext = Calc.getExtension(f.getName());
				String name = Calc.stripExtension(LGMUtil.getLeaf(f.getName()));
				int type = ext.equals("png") ? 1 : ext.equals("ey") ? 2 : 0;
				if (type > 0) {
					Background spr = backgrounds.get(name);
					if (spr == null) {
						spr = new Background(name);
						backgrounds.put(name, spr);
					}
					if (type == 2) spr.metadata = LGMBackground.serializer.read(f);
					else spr.srcFile = f;
				}
			}
		}
	}
	
	public void readBackgrounds(File directory) {
		scanBackgrounds(directory);
		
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
		for (Background spr : backgrounds.values()) {
			if (spr.metadata.PRELOAD) spr.reloadImage();
		}
	}
	
	public void preloadTextures(EGL <?> egl) {
		for (Background spr : backgrounds.values()) {
			if (spr.metadata.PRELOAD) spr.load();
		}
	}
}
