/*
 * Identifies a shader source by its name plus its defines array, comparing arrays element by
 * element so equal contents match even in distinct arrays.
 */
package owg.util.opengl;

import java.util.Arrays;

public class ShaderUID {

	final String name;
	final String[] defines;
	
	public ShaderUID(String name, String[] defines) {
		this.name = name;
		this.defines = defines;
	}
	
	@Override
	public int hashCode() {
		// The name must be non-null; a null defines array adds 0.
		return name.hashCode() + (defines == null ? 0 : Arrays.hashCode(defines));
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ShaderUID) {
			return ((ShaderUID) obj).name.equals(name) && Arrays.equals(defines, ((ShaderUID) obj).defines);
		} else return false;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "(name=" + name + ",defines=" + Arrays.toString(defines) + ")";
	}
}
