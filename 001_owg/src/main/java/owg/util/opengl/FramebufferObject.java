/*
 * Creates an OpenGL framebuffer with color textures at consecutive color attachment points and an
 * optional combined depth/stencil texture. Either constructor fills the texture fields first and
 * then calls genFBO, which creates the framebuffer, attaches the textures, checks completeness and
 * binds the default framebuffer again. The caller owns the GL names afterwards and frees them
 * through the dispose methods, each of which resets its field.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.ByteBuffer;

public class FramebufferObject {
	private int renderTextureWidth;
	private int renderTextureHeight;
	private int framebuffer;
	private int[] renderTextures;
	private int depthTexture;

	/**
	 * Uses the caller's texture names as given; a null depthTexture leaves the field at 0, which
	 * genFBO reads as no depth/stencil attachment.
	 */
	public FramebufferObject(EGL<? extends GL> egl, int[] renderTextures, Integer depthTexture, int textureWidth, int textureHeight) {
		this.renderTextureWidth = textureWidth;
		this.renderTextureHeight = textureHeight;
		this.renderTextures = renderTextures;
		if (depthTexture != null)
			this.depthTexture = depthTexture;
		genFBO(egl);
	}

	public FramebufferObject(EGL<? extends GL> egl, int minimumWidth, int minimumHeight, boolean withAlpha, boolean withDepthStencil) {
		GL gl = egl.gl;
		// Sizes are rounded up to powers of two, so a request for 300 by 200 gives 512 by 256
		// textures, and the getters report the rounded size.
		final int w = GLBuffers.getNextPowerOf2(minimumWidth);
		final int h = GLBuffers.getNextPowerOf2(minimumHeight);
		renderTextureWidth = w;
		renderTextureHeight = h;

		//Gen render texture
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		renderTextures = ids;
		gl.glBindTexture(GL.GL_TEXTURE_2D, renderTextures[0]);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
		// The zeroed buffer holds four bytes per pixel, which is enough for either the RGBA or the
		// RGB upload.
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, withAlpha ? GL.GL_RGBA8 : GL.GL_RGB8, w, h,
				0, withAlpha ? GL.GL_RGBA : GL.GL_RGB, GL.GL_UNSIGNED_BYTE, ByteBuffer.allocate(w*h*4));


		if (withDepthStencil) {
			//Gen depth/stencil texture
			int[] depthIds = new int[1];
			gl.glGenTextures(1, depthIds, 0);
			this.depthTexture = depthIds[0];
			gl.glBindTexture(GL.GL_TEXTURE_2D, depthIds[0]);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			// One texture holds 24-bit depth and 8-bit stencil; null data only allocates the
			// storage.
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL3.GL_DEPTH24_STENCIL8, w, h, 0, GL3.GL_DEPTH_STENCIL, GL3.GL_UNSIGNED_INT_24_8, null);
		} else {
			this.depthTexture = 0;
		}

		// Unbinds the 2D texture so the last configured texture is not left bound.
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

		genFBO(egl);
	}

	private void genFBO(EGL<? extends GL> egl) {
		GL gl = egl.gl;
		int[] fboid = new int[1];
		gl.glGenFramebuffers(1, fboid, 0);
		framebuffer = fboid[0];

		// Attachments go to whichever framebuffer is bound, so it must be bound first. Binding 0
		// at the end leaves the default framebuffer bound, not any framebuffer that was bound
		// before.
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, framebuffer);
		for (int i=0; i<renderTextures.length; i++) {
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0 +i, GL.GL_TEXTURE_2D, renderTextures[i], 0);
		}
		if (depthTexture != 0)
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL3.GL_DEPTH_STENCIL_ATTACHMENT, GL.GL_TEXTURE_2D, depthTexture, 0);

		int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
		// An incomplete framebuffer, for example with attachments of mismatched size, raises
		// GLException carrying the raw status code.
		if (status != GL.GL_FRAMEBUFFER_COMPLETE) {
			throw new GLException("Framebuffer status error code: "+status);
		}
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
	}

	public int getFramebufferObject() {
		return framebuffer;
	}

	/** @return the first render texture in the framebuffer. The convenient one */
	public int getRenderTexture() {
		return renderTextures[0];
	}

	public int getNumRenderTextures() {
		return renderTextures.length;
	}

	public int getRenderTexture(int index) {
		return renderTextures[index];
	}

	public int getDepthTexture() {
		return depthTexture;
	}

	public int getTextureWidth() {
		return renderTextureWidth;
	}

	public int getTextureHeight() {
		return renderTextureHeight;
	}

	/** Free all associated resources */
	public void dispose(EGL<? extends GL> egl) {
		disposeRenderTexture(egl);
		disposeDepthTexture(egl);
		disposeFBO(egl);
	}

	/**
	 * The field is reset after deletion so a repeated dispose skips the GL delete; after this the
	 * render texture getters fail on the null array.
	 */
	public void disposeRenderTexture(EGL<? extends GL> egl) {
		if (renderTextures != null)
			egl.gl.glDeleteTextures(renderTextures.length, renderTextures, 0);
		renderTextures = null;
	}

	public void disposeDepthTexture(EGL<? extends GL> egl) {
		if (depthTexture != 0)
			egl.gl.glDeleteTextures(1, new int[] { depthTexture }, 0);
		depthTexture = 0;
	}

	public void disposeFBO(EGL<? extends GL> egl) {
		if (framebuffer != 0)
			egl.gl.glDeleteFramebuffers(1, new int[] { framebuffer }, 0);
		framebuffer = 0;
	}
}
