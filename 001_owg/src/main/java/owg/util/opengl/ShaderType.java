/*
 * Pairs each shader stage with its OpenGL shader-type constant, held in glType.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;

public enum ShaderType {
	VERTEX(GL2.GL_VERTEX_SHADER),
	FRAGMENT(GL2.GL_FRAGMENT_SHADER),
	GEOMETRY(GL3.GL_GEOMETRY_SHADER);
	
	public final int glType;
	ShaderType(int glType) {
		this.glType = glType;
	}
}
