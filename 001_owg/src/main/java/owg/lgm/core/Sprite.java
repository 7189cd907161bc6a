package owg.lgm.core;

import com.jogamp.nativewindow.util.Rectangle;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;
import com.sixlegs.png.AnimatedPngImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import owg.lgm.common.LGMUtil;
import owg.lgm.res.LGMSprite;
import owg.util.Calc;
import owg.util.data.IImage;

/**
 * Frames are loaded lazily from srcFile, and GL textures are created lazily from the frames.
 * length is the frame count.
 */
public class Sprite implements Texture {
	/**
	 * Total nanoseconds spent in touches calls that end without finding overlap.
	 */
	public static long nsSpentDoingCollisions = 0;
	
	public final String name;
	public LGMSprite metadata;
	public File srcFile;
	private transient IImage[] images;
	private transient int textureWidth;
	private transient int textureHeight;
	private transient int textures[];
	private transient int length;
	protected int[] bb;

	public Sprite(String name) {
		this.name = name;
	}

	public int length() {
		if(images==null) {
			reloadImages();
		}
		return length;
	}

	protected void reloadImages() {
		try {
			AnimatedPngImage image = new AnimatedPngImage();
			image.read(srcFile);
			length = image.getNumFrames();
			images = new IImage[length];
			for(int i = 0; i<images.length; i++) {
				BufferedImage bi = image.readFrame(srcFile, image.getFrame(i));
				// Transparent sprites are copied to TYPE_4BYTE_ABGR before makeTransparent is
				// applied. The source image is flushed once copied.
				if(metadata.TRANSPARENT&&bi.getType()!=BufferedImage.TYPE_4BYTE_ABGR) {
					BufferedImage old = bi;
					bi = Calc.createByteABGRCopy(bi);
					old.flush();
				}
				images[i] = new IImage(bi, name);
				if(metadata.TRANSPARENT)
					LGMUtil.makeTransparent(images[i].data, images[i].width, images[i].height);
				bi.flush();
			}
		} catch(Exception e) {
			// Any load failure is rethrown unchecked with the sprite name and file.
			throw new RuntimeException("Could not load sprite: "+name+"(file="+srcFile+")", e);
		}
	}

	protected void createTextures(GL gl) {
		// Texture sizes are the first frame's size rounded up to powers of two, e.g. 100x30 gives
		// 128x32. All frames share them.
		textureWidth = GLBuffers.getNextPowerOf2(images[0].width);
		textureHeight = GLBuffers.getNextPowerOf2(images[0].height);
		textures = new int[length];
		for(int i = 0; i<textures.length; i++) {
			textures[i] = images[i].createTexture(gl, true, metadata.SMOOTH_EDGES, false, metadata.TILE_HORIZONTALLY, metadata.TILE_VERTICALLY);
		}
	}

	public void load() {
		if(images==null) {
			reloadImages();
		}
		if(textures==null) {
			// GL calls need the game's context to be current on this thread.
			GL gl = Game.game.roomManager.getEGL().getGL();
			createTextures(gl);
		}
	}

	protected void destroyTextures(GL gl) {
		gl.glDeleteTextures(length, textures, 0);
		textures = null;
	}

	protected void destroyImages() {
		images = null;
	}

	public void unload() {
		if(textures!=null) {
			GL gl = Game.game.roomManager.getEGL().getGL();
			destroyTextures(gl);
		}
		// Frames are dropped only when srcFile can rebuild them. Sprites from createFromScreen
		// keep theirs, while destroy drops them regardless.
		if(srcFile!=null&&images!=null) {
			destroyImages();
		}
	}

	public void destroy() {
		if(textures!=null) {
			GL gl = Game.game.roomManager.getEGL().getGL();
			destroyTextures(gl);
		}
		if(images!=null) {
			destroyImages();
		}
	}

	@Override
	public int getTexture(int index) {
		// load() runs on every call and does nothing once frames and textures exist.
		load();
		return textures[index];
	}

	@Override
	public int getWidth() {
		if(images==null) {
			reloadImages();
		}
		return images[0].width;
	}

	@Override
	public int getHeight() {
		if(images==null) {
			reloadImages();
		}
		return images[0].height;
	}

	@Override
	public int getTextureWidth() {
		if(textures==null) {
			load();
		}
		return textureWidth;
	}

	@Override
	public int getTextureHeight() {
		if(textures==null) {
			load();
		}
		return textureHeight;
	}

	/** Stores the metadata and derives the origin-relative bounding box from it. */
	protected void setMetadata(LGMSprite read) {
		metadata = read;
		bb = new int[4];
		// Edges relative to the origin, one pixel outside the metadata box, in the order right,
		// top, left, bottom. E.g. BB_LEFT 0, BB_RIGHT 31 and ORIGIN_X 16 give bb[2] = -17 and
		// bb[0] = 16.
		bb[0] = metadata.BB_RIGHT+1-metadata.ORIGIN_X;
		bb[1] = metadata.BB_TOP-1-metadata.ORIGIN_Y;
		bb[2] = metadata.BB_LEFT-1-metadata.ORIGIN_X;
		bb[3] = metadata.BB_BOTTOM+1-metadata.ORIGIN_Y;
	}

	/**
	 * Get one edge of the bounding box of the sprite, relative to the origin.
	 *
	 * @param quadrant the edge, taken modulo 4: 0 is right, 1 is top, 2 is left, 3 is bottom.
	 * @return The edge coordinate relative to the origin.
	 */
	public int bb(int quadrant) {
		return bb[Calc.cyclic(quadrant, 4)];
	}

	public void createFromScreen(int x0, int y0, int x1, int y1, boolean precise, boolean transparent, boolean smooth, boolean preload, int xorig, int yorig) {
		LGMSprite metadata = new LGMSprite();

		metadata.Data = name;
		metadata.TRANSPARENT = transparent;
		metadata.SHAPE = precise ? LGMSprite.MaskShape.PRECISE : LGMSprite.MaskShape.RECTANGLE;
		metadata.SMOOTH_EDGES = smooth;
		metadata.PRELOAD = preload;
		metadata.ORIGIN_X = xorig;
		metadata.ORIGIN_Y = yorig;
		metadata.TILE_HORIZONTALLY = true;
		metadata.TILE_VERTICALLY = true;

		// x1 and y1 are exclusive corners.
		int w = x1-x0;
		int h = y1-y0;

		byte[] data = new byte[w*h*4];

		GL gl = Game.game.roomManager.getEGL().getGL();
		// Alignment 1 packs rows at exactly w*4 bytes, matching data.
		gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
		// GL rows count up from the bottom, so y is measured from the preferred height. The result
		// is then flipped to top-down order.
		gl.glReadPixels(x0, Game.game.roomManager.getPreferredHeight()-y1, w, h, GL.GL_RGBA,
				GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));

		LGMUtil.flipImage(data, w, h);

		if(transparent) {
			LGMUtil.makeTransparent(data, w, h);

			// The box starts inverted and widens to every pixel with non-zero alpha. If no pixel
			// has alpha, it stays inverted with left w and right 0.
			metadata.BB_LEFT = w;
			metadata.BB_RIGHT = 0;
			metadata.BB_TOP = h;
			metadata.BB_BOTTOM = 0;

			for(int i = 0, y = 0; y<h; y++) {
				for(int x = 0; x<w; x++, i+=4) {
					if(data[i+3]!=0) {
						if(x<metadata.BB_LEFT)
							metadata.BB_LEFT = x;
						if(x>metadata.BB_RIGHT)
							metadata.BB_RIGHT = x;
						if(y<metadata.BB_TOP)
							metadata.BB_TOP = y;
						if(y>metadata.BB_BOTTOM)
							metadata.BB_BOTTOM = y;
					}
				}
			}
		} else {
			metadata.BB_LEFT = 0;
			metadata.BB_RIGHT = w-1;
			metadata.BB_TOP = 0;
			metadata.BB_BOTTOM = h-1;
		}

		setMetadata(metadata);

		images = new IImage[1];
		images[0] = new IImage(IImage.Type.RGBA, data, w, h, name);
		length = 1;

		// A null srcFile marks the frames as memory-only, so unload keeps them.
		srcFile = null;
	}

	/**
	 * Determine whether this sprite, under the given transform, overlaps another sprite anywhere within a region.
	 * Handles rotation and scaling.
	 *
	 * @param bb  the world-space region to test
	 * @param o1  the transform of this sprite
	 * @param xo  extra x offset applied to this sprite
	 * @param yo  extra y offset applied to this sprite
	 * @param i1  the image index of this sprite
	 * @param o2  the other sprite
	 * @param o2t the transform of the other sprite
	 * @param i2  the image index of the other sprite
	 * @return true if some pixel in the region is filled in both masks
	 */
	public boolean touches(Rectangle bb, ObjectTransform o1, double xo, double yo, int i1, Sprite o2, ObjectTransform o2t, int i2) {
		long t0 = System.nanoTime();
		// A zero scale would make the inverse transform in getBit divide by zero, so it counts as
		// no overlap.
		if(o1.xscale == 0 || o1.yscale == 0 || o2t.xscale == 0 || o2t.yscale == 0) {
			return false;
		}
		int x0 = bb.getX();
		int y0 = bb.getY();
		int x1 = x0+bb.getWidth();
		int y1 = y0+bb.getHeight();
		// The bounds are inclusive, so (width+1)*(height+1) points are tested.
		for(int y = y0; y<=y1; y++) {
			for(int x = x0; x<=x1; x++) {
				boolean v0 = getBit(o1, xo, yo, i1, x, y);
				boolean v1 = o2.getBit(o2t, 0, 0, i2, x, y);
				if(v0 && v1) {
					return true;
				}
			}
		}
		
		nsSpentDoingCollisions += System.nanoTime() - t0;
		return false;
	}

	/**
	 * Checks whether the mask is filled at a world position, after undoing the given transform.
	 *
	 * @param t          the transform of this sprite
	 * @param xoff       extra x offset applied to the transform
	 * @param yoff       extra y offset applied to the transform
	 * @param imageIndex the image index to test
	 * @param worldX     the world x position to check
	 * @param worldY     the world y position to check
	 * @return whether or not the pixel is filled
	 */
	public boolean getBit(ObjectTransform t, double xoff, double yoff, int imageIndex, double worldX, double worldY) {
		double tx = t.x + xoff;
		double ty = t.y + yoff;
		double localX;
		double localY;
		if(t.angle == 0) {//fast path
			if(t.xscale == 1) {
				localX = (worldX - tx);
			} else {
				localX = (worldX - tx)/t.xscale;
			}
			if(t.yscale == 1) {
				localY = (worldY - ty);
			} else {
				localY = (worldY - ty)/t.yscale;
			}
		} else if(Math.abs(t.xc) < 0.707) {//divide by ys
			localX = ((worldY - ty + (worldX - tx)*t.yc/t.ys)/(t.xs + t.xc*t.yc/t.ys));
			localY = -(worldX - tx - localX*t.xc)/t.ys;
		} else {//divide by xc
			localY = (worldY - ty - (worldX - tx)*t.xs/t.xc)/(t.yc + t.xs*t.ys/t.xc);
			localX = (worldX - tx + localY*t.ys)/t.xc;
		}

		// floor, not truncation, so negative local coordinates map to the pixel on their left.
		int pixelX = (int)Math.floor(localX + metadata.ORIGIN_X);
		int pixelY = (int)Math.floor(localY + metadata.ORIGIN_Y);

		// Only points inside the metadata box can hit. RECTANGLE masks fill the whole box, while
		// other shapes read the frame's alpha.
		if(pixelX >= metadata.BB_LEFT && pixelX <= metadata.BB_RIGHT && pixelY >=
				metadata.BB_TOP && pixelY <= metadata.BB_BOTTOM) {
			if(metadata.SHAPE == LGMSprite.MaskShape.RECTANGLE) {
				return true;
			} else {
				if(images==null) {
					reloadImages();
				}
				IImage img = images[imageIndex];
				// 4 bytes per pixel, with alpha at offset 3.
				if(img.data[(pixelY * img.width + pixelX) * 4 + 3] != 0) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}
}
