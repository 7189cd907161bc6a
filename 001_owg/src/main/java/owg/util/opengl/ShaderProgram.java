package owg.util.opengl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLContext;

import java.util.LinkedList;
import java.util.Queue;

import owg.util.data.KryoInstance;
import owg.util.euclidian.MatrixStack;

/**
 * Wraps one linked GL program id together with the EGL3 it belongs to. Every operation below first
 * checks that this is egl's current program; if it is not, it prints a warning and returns without
 * any GL call.
 */
public class ShaderProgram {
	
	/** A simple {@link String} providing the naming convention for the projection matrix uniform. */
	public static final String PROJECTION = "projection_matrix";
	/** A simple {@link String} providing the naming convention for the modelview matrix uniform. */
	public static final String MODELVIEW = "modelview_matrix";
	/** A simple {@link String} providing the naming convention for the texture matrix uniform. */
	public static final String TEXTURE = "texture_matrix";
	/** A simple {@link String} providing the naming convention for the current depth range's near plane uniform. */
	public static final String Z_NEAR = "zNear";
	/** A simple {@link String} providing the naming convention for the current depth range's far plane uniform. */
	public static final String Z_FAR = "zFar";
	/** A simple {@link String} providing the naming convention for the vertex position attribute. */
	public static final String POSITION = "vertex_position";
	/** A simple {@link String} providing the naming convention for the vertex normal attribute. */
	public static final String NORMAL = "vertex_normal";
	/** A simple {@link String} providing the naming convention for the vertex texture-coordinate attribute. */
	public static final String TEX_COORD = "vertex_texcoord";
	/** A simple {@link String} providing the naming convention for the vertex color attribute. */
	public static final String COLOR = "vertex_color";
	/** A simple {@link String} providing the naming convention for the fog color uniform. */
	public static final String FOG_COLOR = "fogColor";
	/** A simple {@link String} providing the naming convention for the fog near plane uniform. */
	public static final String FOG_NEAR = "fogNear";
	/** A simple {@link String} providing the naming convention for the fog far plane uniform. */
	public static final String FOG_FAR = "fogFar";
	/** A simple {@link String} providing the naming convention for the alpha-testing threshold uniform. */
	public static final String ALPHA_THRESHOLD = "alphaTestThreshold";
	/** A simple {@link String} providing the naming convention for the texture sampler uniform. */
	public static final String SAMPLER = "sampler";
	/** A simple {@link String} providing the naming convention for the texture sampler size uniform. */
	public static final String SAMPLER_SIZE = "samplerSize";

	/** The {@link EGL3} from which this program was generated. */
	public final transient EGL3 egl;
	/** The {@link ShaderProgramUID} from which this program was generated. */
	public final ShaderProgramUID uid;
	/** The program id. */
	public final int program;
	/** <code>true</code> iff this instance was created for deserialization; such instances are not removed from
	 * {@link ShaderLib} when finalized. */
	public final transient boolean isClone;
	/** The number of {@link ShaderLib} callers that share this program. */
	transient int users;
	
	/** A {@link Queue} of attribute indices. This field is used to track
	 * precisely which attributes have been enabled at this time.*/
	private final Queue<Integer> enabledAttribIndices = new LinkedList<Integer>();
	
	/** Used by {@link KryoInstance.K} for deserialization. */
	@SuppressWarnings("unused")
	@KryoInstance.K private ShaderProgram() {
		// Must run on a thread with a current GL context, since egl is taken from it. Program 0
		// and a null uid mark a clone, which finalize never removes from ShaderLib.
		egl = (EGL3) EGL.getEGL(GLContext.getCurrentGL());
		program = 0;
		isClone = true;
		uid = null;
		assert (egl != null);
	}
	
	/** Creates a new {@link ShaderProgram} instance, assumed to not be a clone.
	 * @param egl
	 * @param uid
	 * @param program */
	ShaderProgram(EGL3 egl, ShaderProgramUID uid, int program) {
		assert (egl != null);
		isClone = false;
		this.egl = egl;
		this.uid = uid;
		this.program = program;
	}
	
	/** Enables all of the attributes of this {@link ShaderProgram}, given the following parameters.
	 * <p> NOTE: the modelview and projection matrices (among other uniforms) are also enabled as side-effect.
	 * @param vertexStride
	 * @param nVertexComps
	 * @param vertexPointer
	 * @param nNormalComps
	 * @param normalPointer
	 * @param nTexCoords
	 * @param texCoordPointers
	 * @param nColorComps
	 * @param colorPointer */
	public void enableAllAttribs(
			int vertexStride,
			int nVertexComps, int vertexPointer, 
			int nNormalComps, int normalPointer,
			int[] nTexCoords, int[] texCoordPointers,
			int nColorComps, int colorPointer) 
	{
		if (egl.program != this) {
			new Throwable("Warning: Enabling all attribs on non-enabled program!").printStackTrace();
			return;
		}
		
		// Uniforms and the constant default attributes go first, so the arrays enabled afterwards
		// take over their locations.
		enableUniforms(nTexCoords.length);
		
		// A count of zero or less skips that attribute entirely. It is not enabled and not
		// recorded.
		if (nVertexComps > 0) enableVertexAttrib(vertexStride, nVertexComps, vertexPointer);
		if (nNormalComps > 0) enableNormalAttrib(vertexStride, nNormalComps, normalPointer);
		if (nColorComps > 0) enableColorAttrib(vertexStride, nColorComps, colorPointer);
		// The check runs only with assertions enabled. Without it, a shorter texCoordPointers
		// throws ArrayIndexOutOfBoundsException in the loop.
		assert (nTexCoords.length == texCoordPointers.length) : 
			"nTexCoords.length was " + nTexCoords.length + 
			" but texCoordPointers.length was " + texCoordPointers.length + "!";
		for (int i = 0; i < nTexCoords.length; ++i) {
			if (nTexCoords[i] > 0) {
				// Set i binds the attribute named TEX_COORD + i, e.g. "vertex_texcoord0" for i =
				// 0.
				enableTexcoordAttrib(i, vertexStride, nTexCoords[i], texCoordPointers[i]);
			}
		}
	}
	
	/** Enables all of the attributes of this {@link ShaderProgram}, given the following parameters.
	 * <p> NOTE: the modelview and projection matrices (among other uniforms) are also enabled as side-effect.
	 * @param vertexStride
	 * @param nVertexComps
	 * @param vertexPointer
	 * @param nNormalComps
	 * @param normalPointer
	 * @param nTexCoords
	 * @param texCoordPointer
	 * @param nColorComps
	 * @param colorPointer */
	public void enableAllAttribs(
			int vertexStride,
			int nVertexComps, int vertexPointer, 
			int nNormalComps, int normalPointer,
			int nTexCoords, int texCoordPointer,
			int nColorComps, int colorPointer) 
	{
		// The single set becomes set 0, so it binds "vertex_texcoord0".
		enableAllAttribs(
				vertexStride, 
				nVertexComps, vertexPointer, 
				nNormalComps, normalPointer,
				new int[]{nTexCoords}, new int[]{texCoordPointer},
				nColorComps, colorPointer);
	}

	/** Fetches the uniform location corresponding to the specified name.
	 * @param name
	 * @return The desired uniform location, or -1 if this program is not enabled. */
	public int suLoc(String name) {
		// Returns -1, GL's "not found" value, so the enableUniform methods skip the upload. In
		// shadeless mode the warning is suppressed.
		if (egl.program != this) {
			if (!egl.shadeless) new Throwable("Warning: Operating non-enabled program!").printStackTrace();
			return -1;
		}
		return egl.gl.glGetUniformLocation(program, name);
	}
	
	/** Enables the uniform corresponding to the specified name with the given value.
	 * @param name
	 * @param value */
	public void enableUniform1f(String name, float value) {
		int id = suLoc(name);
		if (id != -1) egl.gl.glUniform1f(id, value);
	}
	/** Enables the uniform corresponding to the specified name with the given value.
	 * @param name
	 * @param value */
	public void enableUniform1i(String name, int value) {
		int id = suLoc(name);
		if (id != -1) egl.gl.glUniform1i(id, value);
	}
	/** Enables the uniform corresponding to the specified name with the given values.
	 * @param name
	 * @param values
	 * @param off */
	public void enableUniform1fv(String name, float[] values, int off) {
		int id = suLoc(name);
		// The count is the whole array length and does not subtract off.
		if (id != -1) egl.gl.glUniform1fv(id, values.length, values, off);
	}

	/** Enables the uniform corresponding to the specified name with the given value.
	 * @param name
	 * @param v1
	 * @param v2 */
	public void enableUniform2f(String name, float v1, float v2) {
		int id = suLoc(name);
		if (id != -1) egl.gl.glUniform2f(id, v1, v2);
	}
	/** Enables the uniform corresponding to the specified name with the given values.
	 * @param name
	 * @param value
	 * @param off */
	public void enableUniform2fv(String name, float[] value, int off) {
		int id = suLoc(name);
		if (id != -1) egl.gl.glUniform2fv(id, 1, value, off);
	}

	/** Enables the uniform corresponding to the specified name with the given values.
	 * @param name
	 * @param value
	 * @param off */
	public void enableUniform3fv(String name, float[] value, int off) {
		int id = suLoc(name);
		if (id != -1) egl.gl.glUniform3fv(id, 1, value, off);
	}
	
	/** Enables the uniform corresponding to the specified name with the given values.
	 * @param name
	 * @param values
	 * @param off */
	public void enableUniform4fv(String name, float[] values, int off) {
		int id = suLoc(name);
		// The count is in vec4s. For example, 8 floats upload 2 vectors, and a remainder under 4
		// floats is dropped.
		if (id != -1) egl.gl.glUniform4fv(id, values.length/4, values, off);
	}
	
	/** Enables the default/active color, via {@link EGL3#getActiveColor()}. */
	public void updateDefaultColor() {
		if (egl.program != this) {
			new Throwable("Warning: Updating color on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		int id = gl.glGetAttribLocation(program, COLOR);
		// A constant attribute value applies only while no array is enabled at that location.
		if (id != -1) gl.glVertexAttrib4fv(id, egl.getActiveColor().data, 0);
	}

	/** Enables the default normal, via {@link EGLAttribs#currentNormal}  */
	protected void updateDefaultNormal() {
		if (egl.program != this) {
			new Throwable("Warning: Updating normal on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		int id = gl.glGetAttribLocation(program, NORMAL);
		if (id != -1) gl.glVertexAttrib3fv(id, egl.attribs.currentNormal.p, 0);
	}

	/** Enables the default texture-coordinate, via {@link EGLAttribs#currentTexCoord} */
	protected void updateDefaultTexCoord() {
		if (egl.program != this) {
			new Throwable("Warning: Updating texCoord on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		int id = gl.glGetAttribLocation(program, TEX_COORD);
		// Queries the unsuffixed name "vertex_texcoord", whereas enableTexcoordAttrib uses
		// TEX_COORD plus an index.
		if (id != -1) gl.glVertexAttrib4fv(id, egl.attribs.currentTexCoord, 0);
	}
	
	/** Enables all program uniforms: the projection, modelview and texture matrices, depth range, fog,
	 * alpha threshold and samplers. Called implicitly by enableAllAttribs.
	 * @param nTexCoordAttribs */
	public void enableUniforms(int nTexCoordAttribs) {
		if (egl.program != this) {
			new Throwable("Warning: Enabling uniforms on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		
		updateDefaultColor();
		updateDefaultNormal();
		updateDefaultTexCoord();
		
		// These are fetched without the -1 filter. GL silently ignores uploads to location -1.
		final int projectionMatrixLocation = gl.glGetUniformLocation(program, PROJECTION);
		final int modelviewMatrixLocation = gl.glGetUniformLocation(program, MODELVIEW);
		final int textureMatrixLocation = gl.glGetUniformLocation(program, TEXTURE);
		
		// Matrices are transposed on copies before upload, with the transpose flag left false.
		float[] pm = egl.projectionMatrix().getArray().clone(); MatrixStack.transpose4x4f(pm);
		float[] mm = egl.modelviewMatrix().getArray().clone(); MatrixStack.transpose4x4f(mm);
		float[] tm = egl.textureMatrix().getArray().clone(); MatrixStack.transpose4x4f(tm);
		gl.glUniformMatrix4fv(projectionMatrixLocation, 1, false, pm, 0);
		gl.glUniformMatrix4fv(modelviewMatrixLocation, 1, false, mm, 0);
		gl.glUniformMatrix4fv(textureMatrixLocation, 1, false, tm, 0);
		
		enableUniform1f(Z_NEAR, egl.projectionMatrix().getZNear());
		enableUniform1f(Z_FAR, egl.projectionMatrix().getZFar());
		
		enableUniform1f(FOG_NEAR, egl.attribs.fogNear);
		enableUniform1f(FOG_FAR, egl.attribs.fogFar);
		enableUniform4fv(FOG_COLOR, egl.attribs.fogColor.c, 0);
		enableUniform1f(ALPHA_THRESHOLD, egl.attribs.alphaTestThreshold);
		
		// The uniforms are named "sampler0" up to "sampler" + (NUM_TEXTURE_SLOTS - 1), with
		// matching "samplerSize" names.
		for (int i = 0; i < EGL3.NUM_TEXTURE_SLOTS; ++i) {
			enableUniform1i(SAMPLER + i, i);	// Sampler i reads texture unit i.
			// Width and height are uploaded as a float vec2.
			enableUniform2f(SAMPLER_SIZE + i, egl.getCurrentTextureWidth(i), egl.getCurrentTextureHeight(i));
		}
	}
	
	/** Enables the vertex attribute.
	 * @param vertexStride
	 * @param nVertexComps
	 * @param vertexPointer */
	public void enableVertexAttrib(int vertexStride, int nVertexComps, int vertexPointer) {
		if (egl.program != this) {
			new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		int id = gl.glGetAttribLocation(program, POSITION);
		// Every enabled location is queued so that disableAttribs can undo exactly these.
		enabledAttribIndices.add(id);
		gl.glEnableVertexAttribArray(id);
		gl.glVertexAttribPointer(id, nVertexComps, GL3.GL_FLOAT, false, vertexStride, vertexPointer);
	}
	
	/** Enables the normal attribute. Always uses 3 components.
	 * @param vertexStride
	 * @param nNormalComps
	 * @param normalPointer */
	public void enableNormalAttrib(int vertexStride, int nNormalComps, int normalPointer) {
		if (egl.program != this) {
			new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		// This only warns. The attribute is still bound with 3 components.
		if (nNormalComps == 0) new Throwable("Warning: Attempting to enable attribute with 0 components").printStackTrace();
		int id = gl.glGetAttribLocation(program, NORMAL);
		if (id != -1) {
			enabledAttribIndices.add(id);
			gl.glEnableVertexAttribArray(id);
			// The size is fixed at 3 whatever nNormalComps says.
			gl.glVertexAttribPointer(id, 3, GL3.GL_FLOAT, false, vertexStride, normalPointer);
		}
	}
	
	/** Enables the texture-coord attribute with the given index.
	 * @param texCoordAttribIndex
	 * @param vertexStride
	 * @param nTexCoords
	 * @param texCoordPointer */
	public void enableTexcoordAttrib(int texCoordAttribIndex, int vertexStride, int nTexCoords, int texCoordPointer) {
		if (egl.program != this) {
			new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		if (nTexCoords == 0) new Throwable("Warning: Attempting to enable attribute with 0 components").printStackTrace();
		int id = gl.glGetAttribLocation(program, TEX_COORD + texCoordAttribIndex);
		if (id != -1) {
			enabledAttribIndices.add(id);
			gl.glEnableVertexAttribArray(id);
			// GL requires a size of 1 to 4, so a count of 0 is raised to 1 rather than failing.
			gl.glVertexAttribPointer(id, Math.max(1, nTexCoords), GL3.GL_FLOAT, false, vertexStride, texCoordPointer);
		}
	}
	
	/** Enables the color attribute.
	 * @param vertexStride
	 * @param nColorComps
	 * @param colorPointer */
	public void enableColorAttrib(int vertexStride, int nColorComps, int colorPointer) {
		if (egl.program != this) {
			new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		if (nColorComps == 0) new Throwable("Warning: Attempting to enable attribute with 0 components").printStackTrace();
		int id = gl.glGetAttribLocation(program, COLOR);
		if (id != -1) {
			enabledAttribIndices.add(id);
			gl.glEnableVertexAttribArray(id);
			// As with texture coordinates, a count of 0 is raised to 1.
			gl.glVertexAttribPointer(id, Math.max(1, nColorComps), GL3.GL_FLOAT, false, vertexStride, colorPointer);
		}
	}
	
	/** Enables a custom attribute in the program.
	 * @param inName
	 * @param numComponents
	 * @param dataType
	 * @param normalized
	 * @param stride
	 * @param offset */
	public void enableAttrib(String inName, int numComponents, int dataType, boolean normalized, int stride, int offset) {
		if (egl.program != this) {
			if (!egl.shadeless) new Throwable("Warning: Enabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		GL3 gl = egl.gl;
		int id = gl.glGetAttribLocation(program, inName);
		if (id != -1) {
			enabledAttribIndices.add(id);
			gl.glEnableVertexAttribArray(id);
			// The caller chooses dataType and normalized. Only a location of -1 is skipped.
			gl.glVertexAttribPointer(id, numComponents, dataType, normalized, stride, offset);
		}
	}
	
	/** Disables all the attributes that have been enabled on this program. */
	public void disableAttribs() {
		if (egl.program != this) {
			new Throwable("Warning: Disabling attributes on non-enabled program!").printStackTrace();
			return;
		}
		// Both checks only warn. 16 is the minimum GL_MAX_VERTEX_ATTRIBS that GL 3 guarantees.
		if (enabledAttribIndices.isEmpty()) 
			System.err.println("Warning: Disabling attribs when none have been enabled...");
		if (enabledAttribIndices.size() > 16) System.err.println(
			"Warning: " + enabledAttribIndices.size() + 
			" shader attributes are enabled. This is likely a problem.");
		Integer i;
		// Drains in insertion order and leaves the queue empty. A location queued twice is
		// disabled twice, which GL tolerates.
		while ((i = enabledAttribIndices.poll()) != null)
			egl.gl.glDisableVertexAttribArray(i);
	}
	
	/** Removes this program from {@link ShaderLib} unless it is a clone. */
	@Override protected void finalize() throws Throwable {
		// Clones never owned a ShaderLib entry, so only originals remove themselves. This runs on
		// the finalizer thread.
		if (!isClone) ShaderLib.remove(egl, this);
	}
	
	/** @see Object#hashCode() */
	@Override public int hashCode() {
		// Consistent with equals. Every clone has program 0, so all clones hash and compare alike.
		return program;
	}
	
	/** @see Object#equals(Object) */
	@Override public boolean equals(Object obj) {
		// Only the program id is compared. egl and uid are ignored, so equal ids from different
		// contexts compare equal.
		if (obj instanceof ShaderProgram) {
			if (((ShaderProgram) obj).program == this.program) return true;
			else return false;
		} else return false;
	}
	
	/** @see Object#toString() */
	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(this.getClass().getSimpleName());
		
		sb.append('(');
		sb.append("uid="); sb.append(uid);
		sb.append(',');
		sb.append("program="); sb.append(program);
		sb.append(')');
		return sb.toString();
	}
}
