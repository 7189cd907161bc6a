/*
 * Holds the raw pixel bytes of one or more equally sized frames and uploads them as OpenGL 2D
 * textures, one texture object per frame, on the first call to tex. The EGL passed to that call is
 * stored in egl, and a non-null egl is what marks the frames as uploaded. setFiltering and
 * setRepeating rebind each frame's texture to change its parameters, and update re-sends the byte
 * arrays into the existing texture objects. destroy and finalize delete the GL objects and set egl
 * back to null, so a later tex call uploads again; destroy also unregisters the texture from
 * TextureLib.
 */
package owg.util.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Point;
import java.nio.ByteBuffer;

import owg.util.euclidian.Compass;

public class Tex {
	/**
	 * Bit 0 stands for horizontal (S) repeat and bit 1 for vertical (T) repeat, so REPEAT_BOTH is
	 * 1|2 = 3.
	 */
	public static final byte REPEAT_NONE = 0, REPEAT_H = 1, REPEAT_V = 2, REPEAT_BOTH = 3;

	/**
	 * Null until tex uploads the frames, and null again after destroy or finalize. The field is
	 * volatile so that a write on one thread is seen by the others.
	 */
	public volatile EGL<?> egl;
	/**
	 * one entry for each frame
	 */
	public final byte[][] data;
	/**
	 * GL texture names indexed like data; glGenTextures fills them during the first tex call.
	 */
	private final int[] tex;
	public final boolean mipmap, anisotropy;
	protected boolean bilinearMag, bilinearMin;
	/**
	 * Starts as REPEAT_BOTH to match the GL_REPEAT wrap modes that tex sets on upload.
	 */
	protected byte repeatType = REPEAT_BOTH;
	/**
	 * origin, aka anchor point, in texel coords, with (0,0) being top-left corner
	 */
	public final Point origin;
	public final short length;
	public final String name;
	public final int width, height;
	/**
	 * Frame size divided by the allocated texture size on each axis. A value of 1 means an exact
	 * fit; for example, a 100-pixel-wide frame in a padded 128-pixel texture gives 0.78125.
	 */
	public final float xMult, yMult;
	public final int internalFormat, format, dataType;
	
	public Tex(String name, byte[][] data, Point origin, int width, int height, float xMult, float yMult, int glInternalFormat, int glFormat, int glType, boolean mipmap, boolean bilinearMin, boolean bilinearMag, boolean anisotropy){
		this.tex = new int[data.length];
		this.xMult = xMult;
		this.yMult = yMult;
		this.data = data;
		this.origin = origin;
		this.name = name;
		this.width = width;
		this.height = height;
		this.internalFormat = glInternalFormat;
		this.format = glFormat;
		this.dataType = glType;
		this.mipmap = mipmap;
		this.bilinearMin = bilinearMin;
		this.bilinearMag = bilinearMag;
		this.anisotropy = anisotropy;
		length = (short)data.length;
		
		egl = null;
		
		// Runs only with assertions enabled; noNulls reports the first null index before the
		// assertion fails.
		assert noNulls(data) : new StringBuilder("Nulls in texture array not permitted: ").append(name).toString();
	}
	
	/**
	 * Returns false and logs a warning for a null array or at the first null element; otherwise
	 * returns true.
	 */
	private static boolean noNulls(Object[] data){
		if (data == null){
			System.err.println("Warning: Array is null.");
			return false;
		}
		for (int i=0;i<data.length;i++){
			if (data[i] == null){
				System.err.println(new StringBuilder("Warning: Null at position: ").append(i).toString());
				return false;
			}
		}
		return true;
	}
	
	public boolean getBilinearMin(){
		return bilinearMin;
	}
	public boolean getBilinearMag(){
		return bilinearMag;
	}
	/**
	 * Stores the flags, binds each frame's texture through enableTexture2D and sets plain
	 * GL_LINEAR or GL_NEAREST filters, including on textures built with mipmaps.
	 */
	public void setFiltering(EGL<?> egl, boolean bilinearMin, boolean bilinearMag){
		this.bilinearMin = bilinearMin;
		this.bilinearMag = bilinearMag;
		for (int i=0;i<tex.length;i++){
			egl.enableTexture2D(this, i);
			egl.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, bilinearMin ? GL.GL_LINEAR : GL.GL_NEAREST);
			egl.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, bilinearMag ? GL.GL_LINEAR : GL.GL_NEAREST);
		}
		egl.disableTexture();
	}
	public byte getRepeating(){
		return repeatType;
	}
	public void setRepeating(EGL<?> egl, boolean sRepeat, boolean tRepeat){
		// Combines the two flags into the repeat byte; for example, sRepeat true and tRepeat false
		// gives REPEAT_H (1).
		byte type = sRepeat ? (tRepeat ? REPEAT_BOTH : REPEAT_H) : (tRepeat ? REPEAT_V : REPEAT_NONE);
		// An unchanged mode makes no GL calls, so repeated calls with the same flags cost nothing.
		if (type == repeatType)
			return;
		// A multiplier other than 1 means the frame sits inside a larger power-of-two texture, so
		// wrapping would sample the padding.
		if (xMult != 1 && sRepeat)
			System.err.println(new StringBuilder("WARNING: Unsafe to h-repeat a NPOT Texture: ").append(name).toString());
		if (yMult != 1 && tRepeat)
			System.err.println(new StringBuilder("WARNING: Unsafe to v-repeat a NPOT Texture: ").append(name).toString());
		repeatType = type;
		for (int i=0;i<tex.length;i++){
			egl.enableTexture2D(this, i);
			egl.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, sRepeat ? GL.GL_REPEAT : GL.GL_CLAMP_TO_EDGE);
			egl.gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, tRepeat ? GL.GL_REPEAT : GL.GL_CLAMP_TO_EDGE);
		}
		egl.disableTexture();
	}
	/**
	 * Returns the GL name for frame index. The first call with egl null generates and uploads
	 * every frame and sets all its parameters.
	 */
	public int tex(EGL<?> egl, int index){
		if (this.egl == null){
			// Texture attributes are pushed so that popAttribs restores the binding state changed
			// by the binds below.
			egl.pushAttribs(EGL.EGL_TEXTURE_BIT);
			egl.disableTexture();
			final GL gl = egl.gl;
			// Frame rows are tightly packed bytes, so an RGB row of odd width is not a multiple of
			// 4; unpack alignment 1 makes GL read them without row padding.
			gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
			gl.glGenTextures(length, tex, 0);
			for (int i=0;i<length;i++){
				ByteBuffer buf = ByteBuffer.wrap(data[i]);
				gl.glBindTexture(GL.GL_TEXTURE_2D, tex[i]);
				// Under GL2, GLU builds the whole mipmap chain; otherwise level 0 is uploaded and
				// glGenerateMipmap derives the remaining levels.
				if (mipmap){
					if (gl.isGL2())
						egl.getGLU().gluBuild2DMipmaps(GL.GL_TEXTURE_2D, internalFormat, width, height, format, dataType, buf);
					else {
						gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, dataType, buf);
						gl.glGenerateMipmap(GL.GL_TEXTURE_2D);
					}
				} else {
					if (xMult == 1 && yMult == 1)
						gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, dataType, buf);
					else {
						// allocate a power-of-two texture and upload the frame into its top-left corner
						int texWidth = GLBuffers.getNextPowerOf2(width);
						int texHeight = GLBuffers.getNextPowerOf2(height);
						// Allocates zeroed power-of-two storage and copies the frame into its
						// top-left corner. For example, a 100x60 RGBA frame gets 128x64 storage of
						// 128*64*4 = 32768 bytes.
						gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, texWidth, texHeight, 0, format, dataType, Buffers.newDirectByteBuffer(texWidth*texHeight*getBytesPerPixel()));
						gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, width, height, format, dataType, buf);
					}
				}
				
				// Mipmapped textures need a mipmap min filter, or the extra levels would not be
				// sampled.
				if (mipmap)
					gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, bilinearMin ? GL.GL_LINEAR_MIPMAP_LINEAR : GL.GL_NEAREST_MIPMAP_NEAREST);
				else
					gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, bilinearMin ? GL.GL_LINEAR : GL.GL_NEAREST);
				gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, bilinearMag ? GL.GL_LINEAR : GL.GL_NEAREST);
				// Applied only when requested and when the context reports a positive maximum
				// anisotropy.
				if (anisotropy && egl.maxAnisotropy > 0)
					gl.glTexParameterf(GL.GL_TEXTURE_2D , GL.GL_TEXTURE_MAX_ANISOTROPY_EXT, egl.maxAnisotropy);
				gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
				gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
			}
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
			// Set only after every frame is uploaded; later calls skip straight to the lookup.
			this.egl = egl;
			egl.popAttribs();
		}
		return tex[index];
	}
	public int getWidth(){
		return width;
	}
	public int getHeight(){
		return height;
	}
	/**
	 * Moves the stored origin by a fraction of the frame size taken from the compass direction;
	 * for example, width 64 and dx 0.5 add 32 to x.
	 */
	public Point getOrigin(Compass orientation){
		int x = (int)(getWidth()*orientation.dx);
		int y = (int)(getHeight()*orientation.dy);
		return new Point(x+origin.x,y+origin.y);
	}
	@Override
	public String toString(){
		return name;
	}
	/**
	 * Re-sends the current byte arrays into the existing textures. It does nothing before the
	 * first upload, since that upload will read the current data anyway.
	 */
	public void update(EGL<?> egl){
		if (this.egl == null)
			return;
		assert egl == this.egl : new StringBuilder("EGL mismatch ( ").append(egl).append(", ").append(this.egl).append(")").toString();
		GL gl = egl.gl;
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		for (int i=0;i<length;i++){
			ByteBuffer buf = ByteBuffer.wrap(data[i]);
			// Binds frame i's texture on texture unit 0 before writing into it.
			egl.enableTexture(GL.GL_TEXTURE_2D, 0, tex[i], width, height, 1);
			if (mipmap){
				if (gl.isGL2())
					egl.getGLU().gluBuild2DMipmaps(GL.GL_TEXTURE_2D, internalFormat, width, height, format, dataType, buf);
				else {
					// glTexSubImage2D writes into storage that already exists, so a padded
					// power-of-two texture keeps its size and only its top-left region changes.
					gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, width, height, format, dataType, buf);
					gl.glGenerateMipmap(GL.GL_TEXTURE_2D);
				}
			} else {
				gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, width, height, format, dataType, buf);
			}
		}
		egl.disableTexture(0);
	}
	/**
	 * Unregisters the texture even if it was never uploaded. It deletes the GL names and clears
	 * egl, so a later tex call generates new ones.
	 */
	public void destroy(EGL<?> egl){
		TextureLib.removeTexture(this);
		if (this.egl == null)
			return;
		assert egl == this.egl : new StringBuilder("EGL mismatch ( ").append(egl).append(", ").append(this.egl).append(")").toString();
		egl.deleteTextures(tex.length, tex, 0);
		this.egl = null;
	}
	@Override
	public boolean equals(Object other){
		if (this == other)
			return true;
		return false;
	}
	@Override
	public int hashCode(){
		return name.hashCode();
	}
	/**
	 * Estimate of width * height * bytes per pixel * frame count; for example, 64*64*4*2 = 32768
	 * bytes for two RGBA frames.
	 */
	public long getApproxMemoryUsage(){
		return width*height*getBytesPerPixel()*length;
	}
	public int getBytesPerPixel(){
		// Derived from the GL format and type; GL_RGBA with GL_UNSIGNED_BYTE gives 4.
		return GLBuffers.bytesPerPixel(format, dataType);
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (egl != null){
			String name = this.name;
			GL gl = egl.gl;
			int[] t = this.tex;
			egl.invokeLater(new Runnable(){
				@Override
				public void run(){
					for (int i=0;i<t.length;i++){
						assert gl.glIsTexture(t[i]) : new StringBuilder(String.valueOf(name)).append(" was finalized with an invalid texture ").append(t[i]).append(" at index ").append(i).append("!").toString();
					}
					gl.glDeleteTextures(t.length, t, 0);
				}
			});
			egl = null;
		}
	}
	
}
