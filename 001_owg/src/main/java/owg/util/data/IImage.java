/*
 * Holds raw 8-bit pixel data in one of three layouts (4, 3 or 1 byte per pixel) and uploads it as
 * an OpenGL 2D texture. Constructors fill the fields from a file, a BufferedImage, a caller's byte
 * array or a zero-filled buffer. BufferedImage types other than the three byte layouts are first
 * redrawn into a 4-byte ABGR image. createTexture needs a current GL context, reads type, width,
 * height and data, and returns the new texture name with GL_TEXTURE_2D left unbound.
 */
package owg.util.data;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Transfer wrapper for graphic data
 *
 */
public class IImage {
	public static enum Type {
		RGBA(4),
		RGB(3),
		GRAY(1);
		
		Type(int bytesPerPixel) {
			this.bytesPerPixel = bytesPerPixel;
		}
		
		/**
		 * Bytes per pixel in data; every buffer here is sized width * height * bytesPerPixel, e.g.
		 * a 10x5 RGB image takes 150 bytes.
		 */
		public final int bytesPerPixel;
	}
	
	public final Type type;
	public final byte data[];
	public final int width;
	public final int height;
	public final String name;
	
	public IImage(String imageFile) throws IOException {
		this(new File(imageFile));
	}
	
	public IImage(File imageFile) throws IOException {
		this(ImageIO.read(imageFile), imageFile.getName());
	}
	
	/**
	 * The type is picked from the image's own byte layout, and tmpData is sized to match before
	 * getDataElements fills it.
	 */
	public IImage(BufferedImage bufferedImage, String name) {
		this.name = name;
		this.width = bufferedImage.getWidth();
		this.height = bufferedImage.getHeight();
		
		byte[] tmpData;
		if (bufferedImage.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
			type = Type.RGBA;
			tmpData = new byte[this.width * this.height * type.bytesPerPixel];
		} else if (bufferedImage.getType() == BufferedImage.TYPE_3BYTE_BGR) {
			type = Type.RGB;
			tmpData = new byte[this.width * this.height * type.bytesPerPixel];
		} else if (bufferedImage.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			type = Type.GRAY;
			tmpData = new byte[this.width * this.height * type.bytesPerPixel];
		} else {
			// Convert any other image type to RGBA
			BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics g = image.getGraphics();
			g.drawImage(bufferedImage, 0, 0, null);
			g.dispose();
			// The converted image replaces the input, so the raster read below uses the 4-byte
			// layout.
			bufferedImage = image;
			type = Type.RGBA;
			tmpData = new byte[this.width * this.height * type.bytesPerPixel];
		}
		
		// Copies the whole width x height rectangle of raster data elements into tmpData, which
		// becomes the only pixel buffer this object keeps.
		bufferedImage.getRaster().getDataElements(0, 0, this.width, this.height, tmpData);
		
		data = tmpData;
	}
	
	public IImage(Type type, byte[] data, int width, int height, String name) {
		this.name = name;
		// The array is stored as given, so later writes by the caller show up in this image and in
		// textures created afterwards.
		this.data = data;
		this.width = width;
		this.height = height;
		this.type = type;
	}
	
	public IImage(Type type, int width, int height, String name) {
		this.name = name;
		// The new array starts zero filled, e.g. a 4x4 GRAY image gets 16 zero bytes.
		this.data = new byte[width * height * type.bytesPerPixel];
		this.width = width;
		this.height = height;
		this.type = type;
	}

	/**
	 * Creates and binds a new texture, sets wrap and filter modes from the flags, uploads data and
	 * unbinds. GRAY images get a single-channel upload on GL3/GL4 or GL2, and any other profile
	 * throws.
	 */
	public int createTexture(GL gl, boolean forcePOTS, boolean bilinearMin, boolean bilinearMag, boolean repeatS, boolean repeatT) {
		int[] textureId = new int[1];

		// If the row length is not a multiple of 4 set pack/unpack alignment to
		// 1
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		
		// The unpack alignment of 1 set above is left in place after return, e.g. an RGB row of
		// width 5 is 15 bytes and is read without padding to 16.
		gl.glGenTextures(1, textureId, 0);
		
		int internalFormat = 0;
		int dataFormat = 0;
		if (this.type == Type.GRAY) {
			// On GL3/GL4 the single channel is sent as GL_RED and the swizzle set after upload
			// makes it read back as gray; GL2 uses GL_LUMINANCE directly.
			if (gl.isGL3() || gl.isGL4()) {
				dataFormat = GL2ES2.GL_RED;
			} else if (gl.isGL2()) {
				dataFormat = GL.GL_LUMINANCE;
			} else {
				throw new RuntimeException("GL not supported: " + gl);
			}
			internalFormat = GL.GL_LUMINANCE8;
		} else if (this.type == Type.RGB) {
			internalFormat = GL.GL_RGB8;
			dataFormat = GL.GL_RGB;
		} else {
			internalFormat = GL.GL_RGBA8;
			dataFormat = GL.GL_RGBA;
		}
		
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId[0]);
		
		// Set texture parameters
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S,
						repeatS ? GL.GL_REPEAT : GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T,
						repeatT ? GL.GL_REPEAT : GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
						bilinearMin ? GL.GL_LINEAR : GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
						bilinearMag ? GL.GL_LINEAR : GL.GL_NEAREST);

		// The texture is allocated at the next power-of-two size, e.g. 100x60 becomes 128x64, and
		// the image fills only the region starting at texel (0,0), so it covers 100/128 by 60/64
		// of the texture.
		if (forcePOTS) {
			// Make texture size POT (power of two) sized and upload the image into its corner
			int potWidth = GLBuffers.getNextPowerOf2(width);
			int potHeight = GLBuffers.getNextPowerOf2(height);

			// The zero-filled placeholder uses 4 bytes per texel for every type, which covers RGB
			// and GRAY storage too, e.g. 128 * 64 * 4 = 32768 bytes.
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, potWidth, potHeight,
			                0, dataFormat, GL.GL_UNSIGNED_BYTE, Buffers.newDirectByteBuffer(potWidth * potHeight * 4));
			gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, width, height, dataFormat,
			                   GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
		} else {
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, width, height,
			                0, dataFormat, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
		}
		
		// If we're running GL3 or GL4, fix the texture swizzling to use GL2.0
		// semantics
		if (this.type == Type.GRAY && (gl.isGL3() || gl.isGL4())) {
			// Red is copied into red, green and blue and alpha is fixed at one, so sampling
			// returns (g, g, g, 1) as LUMINANCE would.
			int[] swizzleMask = { GL2ES2.GL_RED, GL2ES2.GL_RED, GL2ES2.GL_RED, GL.GL_ONE };
			gl.glTexParameteriv(GL.GL_TEXTURE_2D, GL2GL3.GL_TEXTURE_SWIZZLE_RGBA,
			                    swizzleMask, 0);
		}

		// Binding 0 leaves no texture bound rather than restoring any earlier binding.
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

		return textureId[0];
	}
	
}
