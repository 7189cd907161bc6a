/*
 * Identifies a shader program by the geometry, vertex and fragment Shader objects it was linked
 * from, and is held as ShaderProgram.uid.
 */
package owg.util.opengl;

public class ShaderProgramUID {
	
	final Shader g;
	final Shader v;
	final Shader f;
	
	ShaderProgramUID(Shader g, Shader v, Shader 
			f) {
		this.g = g;
		this.v = v;
		this.f = f;
	}
	
	public int hashCode() {
		// Only g may be null here; a null v or f throws.
		return (g == null ? 0 : g.hashCode()*997) + v.hashCode()*33 + f.hashCode();
	}
	
	public boolean equals(Object o) {
		if (o instanceof ShaderProgramUID) {
			if (((ShaderProgramUID) o).g != this.g) return false;
			if (((ShaderProgramUID) o).v != this.v) return false;
			if (((ShaderProgramUID) o).f != this.f) return false;
			return true;
		} else return false;
	}
	
	public String toString() {
		return getClass().getSimpleName()
				+ "(g=" + g + ",v=" + v + ",f=" + f + ")";
	}
}
