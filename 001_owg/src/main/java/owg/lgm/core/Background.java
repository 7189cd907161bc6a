/*
 * Loads a background image from its source file on demand and turns it into one OpenGL texture,
 * applying the paired metadata for transparency, edge smoothing and tiling. Image and texture are
 * separate stages: the texture is built from the loaded image, and a zero texture handle means no
 * texture exists. Unloading releases both stages, so the next access rereads the file. All GL work
 * uses the room manager's current context.
 */
package owg.lgm.core;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import owg.lgm.common.LGMUtil;
import owg.lgm.res.LGMBackground;
import owg.util.Calc;
import owg.util.data.IImage;

public class Background implements Texture {
	public final String name;
	public LGMBackground metadata;
	public File srcFile;
	private transient IImage image;
	private transient int textureWidth, textureHeight;
	private transient int texture;
	
	public Background(String name) {
		this.name = name;
	}
	
	/**
	 * When TRANSPARENT is set, a non-ABGR image is first replaced by a byte ABGR copy, and the key
	 * colour is cleared after wrapping. Any failure, including a missing file, is rethrown with
	 * the name and path.
	 */
	protected void reloadImage() {
		try {
			BufferedImage bi = ImageIO.read(srcFile);
			if (metadata.TRANSPARENT && bi.getType() != BufferedImage.TYPE_4BYTE_ABGR) {
				BufferedImage old = bi;
				bi = Calc.createByteABGRCopy(bi);
				old.flush();
			}
			image = new IImage(bi, name);
			if (metadata.TRANSPARENT) LGMUtil.makeTransparent(image.data, image.width, image.height);
			bi.flush();
		}catch (Exception e) {
			throw new RuntimeException("Could not load background: " + name + "(file=" + srcFile + ")", e);
		}
	}
	
	/**
	 * Each texture dimension is rounded up to a power of two, so a 100x60 image gives 128x64.
	 * getWidth and getHeight still report the image size.
	 */
	protected void createTexture(GL gl) {
		textureWidth = GLBuffers.getNextPowerOf2(image.width);
		textureHeight = GLBuffers.getNextPowerOf2(image.height);
		texture = image.createTexture(gl, true, metadata.SMOOTH_EDGES, false, metadata.TILE_HORIZONTALLY, metadata.TILE_VERTICALLY);
	}
	
	/**
	 * The image must exist before the texture can be built, which fixes this order; each step is
	 * skipped if it has already been done.
	 */
	public void load() {
		if (image == null) reloadImage();
		if (texture == 0) {
			GL gl = Game.game.roomManager.getEGL().getGL();
			createTexture(gl);
		}
	}
	
	protected void destroyTexture(GL gl) {
		gl.glDeleteTextures(1, new int[] { this.texture }, 0);
		this.texture = 0;
	}
	
	protected void destroyImage() {
		image = null;
	}
	
	/**
	 * Deletes the GL texture before dropping the image; any later getter reloads from srcFile.
	 */
	public void unload() {
		if (texture != 0) {						
			GL gl = Game.game.roomManager.getEGL().getGL();
			destroyTexture(gl);
		}
		if (image != null) destroyImage();
	}
	
	@Override
	public int getTexture(int index) {
		assert index == 0 : "Must only use 0 for the texture index of a Background (got " + index + ")";
		return getTexture();
	}
	
	public int getTexture() {
		load();
		return texture;
	}
	
	@Override
	public int getWidth() {
		if (image == null) reloadImage();
		return image.width;
	}
	
	@Override
	public int getHeight() {
		if (image == null) reloadImage();
		return image.height;
	}
	
	/**
	 * Goes through load, so asking for the texture size can create the texture, whereas getWidth
	 * only decodes the image.
	 */
	@Override
	public int getTextureWidth() {
		if (texture == 0) load();
		return textureWidth;
	}
	
	@Override
	public int getTextureHeight() {
		if (texture == 0) load();
		return textureHeight;
	}
}
