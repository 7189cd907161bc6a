/*
 * Holds a compiled GL shader name, its cache key and a count of programs using it, which ShaderLib
 * raises and lowers. Equality and hashing use only the GL name.
 */
package owg.util.opengl;

public class Shader {
	final ShaderUID uid;
	final int shader;
	int users;
	
	Shader(ShaderUID uid, int shader) {
		this.uid = uid;
		this.shader = shader;
		users = 0;
	}
	@Override
	public int hashCode() {
		return shader;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Shader) {
			if (shader == ((Shader)obj).shader)
				return true;
			else
				return false;
		}
		return super.equals(obj);
	}
	@Override
	public String toString() {
		return getClass().getSimpleName()+"(uid="+uid+",shader="+shader+",users="+users+")";
	}
}
