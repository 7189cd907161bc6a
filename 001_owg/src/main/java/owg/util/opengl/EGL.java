package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.glu.GLU;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.WeakHashMap;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.HPRS;

/**
 * Wrapper around a GL context that keeps track of render state and provides common drawing helpers.<br><br>
 * Notes:
 * <ul>
 *     <li>Call {@link EGL#dispose()} when the context is no longer needed</li>
 * </ul>
 */
@SuppressWarnings({"UnusedReturnValue", "unused", "WeakerAccess"})
public abstract class EGL<GLT extends GL> {
	// LEQUAL rather than LESS, so geometry drawn again at exactly the same depth still passes the
	// test.
	public static final int DEFAULT_DEPTH_FUNC = GL.GL_LEQUAL;
	protected boolean shadeless = false;
	// Keyed by the root GL, so a context wrapped in debug or trace pipelines maps to the same EGL.
	// Keys are weak, so entries can be dropped once the GL object is collected.
	private static final WeakHashMap<GL, EGL<?>> egls = new WeakHashMap<>();
	private static synchronized void register(GL gl, EGL<?> egl) {
		// A second EGL built on the same context replaces the first one in the registry.
		egls.put(gl.getRootGL(), egl);
	}
	// Returns null if no EGL was constructed for this context.
	public static synchronized EGL<?> getEGL(GL gl) {
		return egls.get(gl.getRootGL());
	}

	public static String polygonModeToString(int polygonMode) {
		if (polygonMode == GL3.GL_FILL) return "GL_FILL";
		else if (polygonMode == GL3.GL_LINE) return "GL_LINE";
		else if (polygonMode == GL3.GL_POINT) return "GL_POINT";
		else return "BAD("+polygonMode+")";
	}

	/*  Bit fields for pushAttribs */
	public static final long EGL_ALL_ATTRIB_BITS = -1; /** Everything */
	public static final long EGL_VIEWPORT_BIT = 0x00000001; /** viewport, scissorEnabled, scissorBox */
	public static final long EGL_TEXTURE_BIT = 1 << 1; /** texture enables, texture binding, shader bound to texture unit 0/OFF */
	public static final long EGL_FRAMEBUFFER_BIT = 1 << 2; /** bound framebuffer */
	public static final long EGL_SHADER_BIT = 1 << 3; /** shader bindings */
	public static final long EGL_CULL_FACE_BIT = 1 << 4; /** cull face enable, cull face mode, front face */
	public static final long EGL_SCISSOR_BIT = 1 << 5; /** scissor test, scissor box */
	public static final long EGL_BLEND_MODE_BIT = 1 << 6; /** blend source, blend dest, blend equation enable */
	public static final long EGL_STENCIL_BIT = 1 << 7; /** stencil test, stencil func, stencil mask, ops, enabled state, saved value */
	public static final long EGL_DEPTH_TEST_BIT = 1 << 8; /** depth test enable, depth func, ... */
	public static final long EGL_MASK_BIT = 1 << 9; /** color mask, depth mask, index mask? */
	public static final long EGL_ALPHA_TEST_BIT = 1 << 10; /** alpha test enabled/func/ref */
	public static final long EGL_CURRENT_BIT = 1 << 11; /** current color, current depth?? */
	public static final long EGL_FOG_BIT = 1 << 12; /** fog color, mode, etc. */
	public static final long EGL_STIPPLE_BIT = 1 << 13; /** stipple enable, stipple pattern */
	public static final long EGL_DISABLED_FILTER_BIT = 1 << 14; /**all filters are disabled except those that specify enabled bits */
	public static final long EGL_POINT_BIT = 1 << 15; /** point size */
	public static final long EGL_LINE_BIT = 1 << 16; /** line width, smoothing */
	public static final long EGL_POLYGON_BIT = 0x00010000; /** all polygon states, poly face cull state, and point/line rendering */

	public final GLU glu;
	public final HPRF nwSquare; //Northwest-centered square from <0, 0, 0> to <1, 1, 0>
	public final HPRF unitSquare; //Center point <0, 0, 0> -> -1 to 1 on each axis
	public final HPRF unitCube; //Center point <0, 0, 0> -> -1 to 1 on each axis
	protected final Queue<Runnable> runnableQueue;
	protected GLT gl;
	final float maxAnisotropy;

	public float getMaxAnisotropy() {
		return maxAnisotropy;
	}

	// Must run with the context current, since it queries GL and builds models. Registration comes
	// first, before any step that can fail.
	public EGL(GLT gl, boolean forcePOTS, boolean vSync) {
		if (gl == null) throw new GLException("Cannot instantiate EGL with null GL!");
		register(gl, this);
		this.gl = gl;
		this.glu = new GLU();
		runnableQueue = new LinkedList<>();
		// 1 waits for vertical refresh on each swap; 0 swaps unthrottled.
		gl.setSwapInterval(vSync ? 1 : 0);
		// 0 means the anisotropic filtering extension is absent, so callers should treat 0 as no
		// anisotropic filtering.
		if (gl.getContext().isExtensionAvailable("GL_EXT_texture_filter_anisotropic")) {
			float[] gf = new float[1];
			gl.glGetFloatv(GL.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, gf, 0);
			maxAnisotropy = gf[0];
		} else
			maxAnisotropy = 0f;
		// These calls pass this before any subclass fields are initialized. Any overridden method
		// they reach sees those fields unset.
		nwSquare = PrimitiveFactory.genSquare(this, 0, 0, 1, 1, 1, 1);
		unitSquare = PrimitiveFactory.genSquare(this, -1, -1, 1, 1, 1, 1);
		unitCube = PrimitiveFactory.genCube(this, false, -1, -1, -1, 1, 1, 1, 1, true, true, null, null, false, "Unit cube");
	}

	/** Dispose of all resources. To be implemented by classes that need this. */
	public void dispose() {
	}

	@Deprecated
	public abstract GLT getGL();

	/** Print the error and return true if there is one or more */
	public abstract boolean checkError(String msg);

	// May be called from any thread. The runnable runs on the next step(), on whichever thread
	// calls it.
	public final void invokeLater(Runnable r) {
		synchronized (runnableQueue) {
			runnableQueue.offer(r);
		}
	}

	public abstract void setCullFaceEnabled(boolean enabled);
	public abstract void setCullFace(int face);
	public abstract void swapCullFace();

	// The lock is held while runnables run. Runnables queued during draining, including by a
	// runnable itself, run in this same step. Other threads calling invokeLater block until
	// draining ends. An exception leaves the rest queued and skips stepImpl().
	public final void step() {
		// Run everything queued by invokeLater
		synchronized (runnableQueue) {
			while (!runnableQueue.isEmpty()) {
				Runnable r = runnableQueue.poll();
				r.run();
			}
		}
		stepImpl();
	}

	/** Step implementation */
	protected abstract void stepImpl();

	public abstract HPRF genModel(String debugName, boolean vDynamicDraw, boolean iDynamicDraw, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2);
	public abstract HPRS genShortModel(String debugName, boolean vDynamicDraw, boolean iDynamicDraw, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2);

	/** Create a new model from the source model */
	public abstract HPRF genModelFrom(HPRF sourceModel, int initialFaceMode, String debugName);

	/** Create a new model from the source model */
	public abstract HPRS genModelFrom(HPRS sourceModel, int initialFaceMode, String debugName);

	/**
	 * Draw an undistorted rectangle textured with a projectively distorted region of the texture
	 * @param deformation The four corners of the texture region
	 * @param textureSize The size of the texture
	 * @param drawSize The size of the drawn rectangle (width and height values)
	 * @param normal The normal to the plane containing the 4 points
	 */
	public void renderUndeformed(V3F[] deformation, Dimension textureSize, Dimension drawSize, V3F normal) {
		// The strip emits df[1], df[2], df[0], df[3] at draw corners (0,0), (0,h), (w,0), (w,h).
		// The diagonals are df[1]-df[3] and df[2]-df[0].
		V3F[] df = deformation; //Shorthand
		Dimension ts = textureSize;

		//Intersection of the two diagonals
		float x0 = df[1].x(), y1 = df[1].y();//1
		float x1 = df[3].x(), y2 = df[3].y();//3
		float x2 = df[2].x(), y3 = df[2].y();//2
		float x3 = df[0].x(), y4 = df[0].y();//0

		// Line-line intersection determinant. It is 0 when the diagonals are parallel, and then
		// the average of the four corners is used instead.
		float div = (x0 - x1) * (y3 - y4) - (y1-y2) * (x2-x3);
		float cX, cY;
		if (div == 0) {
			cX = (x0 + x1 + x2 + x3) / 4f;
			cY = (y1 + y2 + y3 + y4) / 4f;
		} else {
			cX = ((x0 * y2 - y1 * x1) * (x2 - x3) - (x0 - x1) * (x2 * y4 - y3 * x3)) / div;
			cY = ((x0 * y2 - y1 * x1) * (y3 - y4) - (y1 - y2) * (x2 * y4 - y3 * x3)) / div;
		}

		float d0 = (float) Calc.dist(cX, cY, df[0].x(), df[0].y());
		float d1 = (float) Calc.dist(cX, cY, df[1].x(), df[1].y());
		float d2 = (float) Calc.dist(cX, cY, df[2].x(), df[2].y());
		float d3 = (float) Calc.dist(cX, cY, df[3].x(), df[3].y());
		// w0 = d2/(d0+d2), so opposite weights sum to 1. Example: d0=1, d2=3 gives w0=0.75 and
		// w2=0.25. A zero distance gives weight 0, or NaN if both distances are zero.
		float w0 = 1 / ((d0 + d2) / d2);
		float w1 = 1 / ((d1 + d3) / d3);
		float w2 = 1 / ((d2 + d0) / d0);
		float w3 = 1 / ((d3 + d1) / d1);

		// Two-component vertices with a normal, no color and four texture coordinates. Not
		// retained, so it is drawn and freed at glEnd().
		immediateMode().glBegin(false, GL.GL_TRIANGLE_STRIP, 2, true, 0, 4);
		immediateMode().glNormal3d(normal.x(), normal.y(), normal.z());
		// Pixel coordinates are divided by the texture size and premultiplied by w, with q=w.
		// Perspective-correct interpolation followed by the divide by q recovers the projective
		// mapping.
		immediateMode().glTexCoord4f(w1 * df[1].x() / ts.width, w1 * df[1].y() / ts.height, 0, w1);
		immediateMode().glVertex2f(0, 0);
		immediateMode().glTexCoord4f(w2 * df[2].x() / ts.width, w2 * df[2].y() / ts.height, 0, w2);
		immediateMode().glVertex2f(0, drawSize.height);
		immediateMode().glTexCoord4f(w0 * df[0].x() / ts.width, w0 * df[0].y() / ts.height, 0, w0);
		immediateMode().glVertex2f(drawSize.width, 0);
		immediateMode().glTexCoord4f(w3 * df[3].x() / ts.width, w3 * df[3].y() / ts.height, 0, w3);
		immediateMode().glVertex2f(drawSize.width, drawSize.height);
		immediateMode().glEnd();
	}

	/**
	 * Draw a FLAT polygon distorted by a projective transformation, deformation
	 * @param deformation The four corners of the distorted polygon
	 * @param textureSize The size of the texture
	 * @param drawSize The size of the original non distorted polygon (width and height values)
	 * @param normal The normal to the plane containing the 4 points
	 */
	public void renderDeformed(V3F[] deformation, Dimension textureSize, Dimension drawSize, V3F normal) {
		V3F[] df = deformation;//Shorthand
		// Fraction of the texture covered by the draw size. Example: 100/128 = 0.78125.
		float tX = (float)drawSize.width/textureSize.width;
		float tY = (float)drawSize.height/textureSize.height;

		//Intersection of the two diagonals
		float x0 = df[1].x(), y1 = df[1].y();//1
		float x1 = df[3].x(), y2 = df[3].y();//3
		float x2 = df[2].x(), y3 = df[2].y();//2
		float x3 = df[0].x(), y4 = df[0].y();//0

		float div = (x0 - x1) * (y3 - y4) - (y1-y2) * (x2-x3);
		float cX, cY;
		if (div == 0) {
			cX = (x0 + x1 + x2 + x3) / 4f;
			cY = (y1 + y2 + y3 + y4) / 4f;
		} else {
			cX = ((x0 * y2 - y1 * x1) * (x2 - x3) - (x0 - x1) * (x2 * y4 - y3 * x3)) / div;
			cY = ((x0 * y2 - y1 * x1) * (y3 - y4) - (y1 - y2) * (x2 * y4 - y3 * x3)) / div;
		}

		float d0 = (float) Calc.dist(cX, cY, df[0].x(), df[0].y());
		float d1 = (float) Calc.dist(cX, cY, df[1].x(), df[1].y());
		float d2 = (float) Calc.dist(cX, cY, df[2].x(), df[2].y());
		float d3 = (float) Calc.dist(cX, cY, df[3].x(), df[3].y());
		// These weights are the reciprocals of those in renderUndeformed. Example: d0=1, d2=3
		// gives w0=4/3. A zero opposite distance gives infinity.
		float w0 = (d0 + d2) / d2;
		float w1 = (d1 + d3) / d3;
		float w2 = (d2 + d0) / d0;
		float w3 = (d3 + d1) / d1;

		immediateMode().glBegin(false, GL.GL_TRIANGLE_STRIP, 2, true, 0, 4);
		immediateMode().glNormal3d(normal.x(), normal.y(), normal.z());
		// s and t are multiplied by q, so after the divide by q the texture stays undistorted
		// while the vertices sit on the distorted corners.
		immediateMode().glTexCoord4f(0, 0, 0, w1);
		// Only the first two floats of p are used.
		immediateMode().glVertex2fv(df[1].p, 0);
		immediateMode().glTexCoord4f(0, w2 * tY, 0, w2);
		immediateMode().glVertex2fv(df[2].p, 0);
		immediateMode().glTexCoord4f(w0 * tX, 0, 0, w0);
		immediateMode().glVertex2fv(df[0].p, 0);
		immediateMode().glTexCoord4f(w3 * tX, w3 * tY, 0, w3);
		immediateMode().glVertex2fv(df[3].p, 0);
		immediateMode().glEnd();
	}

	public abstract FloatBuffer asBuffer(float[] data);
	public abstract IntBuffer asBuffer(int[] data);
	public abstract ShortBuffer asBuffer(short[] data);
	public abstract ByteBuffer asBuffer(byte[] data);

	public void clearColor(ColorF color) {
		gl.glClearColor(color.get(0), color.get(1), color.get(2), color.get(3));
		gl.glClear(GL3.GL_COLOR_BUFFER_BIT);
	}

	// The clear depth stays set in GL state for later glClear calls.
	public void clearDepth(float depth) {
		gl.glClearDepth(depth);
		gl.glClear(GL3.GL_DEPTH_BUFFER_BIT);
	}

	public void clearScreen(ColorF color) {
		// Resets the clear depth to 1, replacing any value set by clearDepth().
		gl.glClearDepth(1f);
		gl.glClearColor(color.get(0), color.get(1), color.get(2), color.get(3));
		gl.glClear(GL3.GL_COLOR_BUFFER_BIT|GL3.GL_DEPTH_BUFFER_BIT);
	}

	public final void clearStencil(int stencil) {
		gl.glClearStencil(stencil);
		gl.glClear(GL3.GL_STENCIL_BUFFER_BIT);
	}

	public abstract void setNormal(float x, float y, float z);
	public abstract void setTexCoord(float s, float t, float r, float q);
	public abstract void setColor(float r, float g, float b, float a);
	public abstract void setColor(ColorF color);
	public abstract void setRGB(ColorF color);
	public abstract void setAlpha(float alpha);
	public abstract ColorF getColor();
	public abstract float getAlpha();

	/** Whether to modulate rgba by alpha before sending */
	abstract boolean shouldPremultiplyColor();

	public abstract ImmediateModeWrapper<GLT> immediateMode();

	/**
	 * @return Access to the model view matrix, a composition of the model & view matrices
	 */
	public abstract MatrixStack modelviewMatrix();

	/**
	 * @return Access to the texture matrix
	 */
	public abstract MatrixStack textureMatrix();

	/**
	 * @return Access to the projection matrix
	 */
	public abstract MatrixStack projectionMatrix();

	public abstract void setBlendMode(BlendMode blendMode);

	/**
	 * Enable a 2d texture in slot 0.
	 * @param tex Which tex to use
	 * @param subImage Which sub image of tex to use
	 */
	public final void enableTexture2D(Tex tex, int subImage) {
		enableTexture2D(0, tex, subImage);
	}
	public final void enableTexture2D(int texture, int width, int height) {
		enableTexture2D(0, texture, width, height);
	}
	public final void disableTexture() {
		disableTexture(0);
	}
	public void enableTexture2D(int slotIndex, Tex tex, int subImage) {
		// A null tex disables the slot instead of failing.
		if (tex == null) {
			disableTexture(slotIndex);
		} else {
			enableTexture2D(slotIndex, tex.tex(this, subImage), tex.width, tex.height);
		}
	}
	public void enableTexture2D(int slotIndex, int texture, int width, int height) {
		// Plain 2D textures are always passed with a single level.
		enableTexture(GL3.GL_TEXTURE_2D, slotIndex, texture, width, height, 1);
	}
	public abstract void disableTexture(int slotIndex);
	public abstract void enableTexture(int target, int slotIndex, int texture, int width, int height, int levels);
	public abstract void setLineSmoothing(boolean enabled);
	public abstract void setLineWidth(float newWidth);
	public abstract void setPointSize(float size);
	public abstract void setPolygonMode(int polygonMode);
	public abstract void setPolygonOffset(float factor, float units);
	public abstract void setViewport(int x, int y, int width, int height);
	public abstract void setViewport(Rectangle viewport);
	public abstract Rectangle getViewport();
	public abstract void setScissor(int x, int y, int width, int height);
	public abstract boolean isScissorEnabled();
	public abstract Rectangle getScissor();
	public abstract void setScissorEnabled(boolean enabled);
	public abstract void setStippleEnabled(boolean enable);
	public abstract void setAlphaTestEnabled(boolean enable);
	public abstract void setDisabledFilterEnabled(boolean enable);
	public GLU getGLU() {
		return glu;
	}
	public abstract boolean getPreferVBO();
	public abstract void pushAttribs(long bitMask);
	public abstract void popAttribs();
	public abstract void resetAttribs(long bitMask);
	public void setShadeless(boolean enabled) {
		shadeless = enabled;
	}
	public abstract void setStencilTestEnabled(boolean enabled);
	public abstract void setStencilFunc(int func, int ref, int mask);
	public abstract void setStencilOp(int fail, int zfail, int zpass);
	public abstract void setStencilMask(int mask);
	public abstract void setDepthTestEnabled(boolean enabled);
	public abstract void setDepthFunc(int func);
	public abstract void setDepthMask(boolean enabled);
	public abstract void setColorMask(boolean red, boolean green, boolean blue, boolean alpha);

	public abstract void enableFramebuffer(FramebufferObject framebufferObject);
	public abstract void disableFramebuffer();

	public abstract void setFogEnabled(boolean enabled);

	/**
	 * Sets the fog color and range
	 * @param fogColor The constant color of the fog
	 * @param fogStart Starting distance of the fog
	 * @param fogEnd End distance of the fog
	 */
	public abstract void setFog(ColorF fogColor, float fogStart, float fogEnd);

	public abstract void deleteTextures(int count, int[] textures, int offset);
}
