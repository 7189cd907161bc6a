package owg.lgm.core;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import owg.lgm.common.LGMUtil;
import owg.lgm.res.LGMSprite;
import owg.util.Calc;
import owg.util.opengl.EGL;

public class SpriteLoader {
	/**
	 * Keyed by file name without extension. Equal names in different subdirectories merge into one
	 * sprite, and later files replace earlier parts.
	 */
	public final HashMap<String, Sprite> sprites = new HashMap<String, Sprite>();

	/**
	 * Read all sprites from a directory. Images are taken from .apng (animated PNG) files and metadata from .ey
	 * files of the same name. Sprites missing either part are dropped with a warning.
	 * Any subdirectories are read, too
	 */
	public void readSprites(File directory) {
		readSpriteFiles(directory);

		// Removing through the iterator avoids ConcurrentModificationException while dropping
		// entries.
		Iterator<Map.Entry<String, Sprite>> iterator = sprites.entrySet().iterator();
		while(iterator.hasNext()) {
			Sprite spr = iterator.next().getValue();
			if(spr.metadata==null||spr.srcFile==null) {
				System.err.println("Warning: Sprite "+spr.name+" is incomplete and cannot be "
						+ "loaded(metadata="+spr.metadata+", srcFile="+spr.srcFile+")");
				iterator.remove();
			}
		}
	}

	private void readSpriteFiles(File directory) {
		// directory must be a readable directory, because listFiles returns null otherwise.
		for(File f: directory.listFiles()) {
			if(f.isDirectory()) {
				readSpriteFiles(f);
			} else {
				String ext = Calc.getExtension(f.getName());
				String name = Calc.stripExtension(LGMUtil.getLeaf(f.getName()));
				int type = 0;// 0=no, 1=apng, 2=ey
				if(ext.equals("apng")) {
					type = 1;
				} else if(ext.equals("ey")) {
					type = 2;
				}
				if(type>0) {
					Sprite spr = sprites.get(name);
					if(spr==null) {
						spr = new Sprite(name);
						sprites.put(name, spr);
					}
					if(type == 2) {
						spr.setMetadata(LGMSprite.serializer.read(f));
					} else {
						spr.srcFile = f;
					}
				}
			}
		}
	}

	/**
	 * Loads the images of all sprites marked for preloading.
	 */
	public void preloadImages() {
		for(Sprite spr: sprites.values()) {
			// Relies on readSprites having dropped every sprite without metadata.
			if(spr.metadata.PRELOAD) {
				spr.reloadImages();
			}
		}
	}

	/**
	 * Loads the images and textures of all sprites marked for preloading.
	 *
	 * @param egl
	 *            not used; textures are created in the game's current context
	 */
	public void preloadTextures(EGL<?> egl) {
		for(Sprite spr: sprites.values()) {
			if(spr.metadata.PRELOAD) {
				spr.load();
			}
		}
	}
}
