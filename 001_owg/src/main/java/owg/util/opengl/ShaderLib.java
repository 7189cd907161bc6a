/*
 * Caches compiled shaders and linked programs, with reference counts deciding when their GL
 * objects get deleted. get resolves the optional geometry stage, then the vertex and fragment
 * stages, each from the cache or by compiling. It then looks up or links the program keyed by
 * those Shader objects. Every get raises each stage count and the program count by one, and remove
 * lowers all of them by one, so each get must be paired with one remove. The get methods and
 * remove synchronize on the class, which guards both maps.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import owg.util.NamedInputStream;

public class ShaderLib {
	private static HashMap<ShaderUID, Shader> shaders = new HashMap<ShaderUID, Shader>();
	private static HashMap<ShaderProgramUID, ShaderProgram> programs = new HashMap<ShaderProgramUID, ShaderProgram>();
	
	public static synchronized ShaderProgram get(EGL3 egl, boolean forceReload, NamedInputStream vertexFile, NamedInputStream fragmentFile) throws IOException, GLException {
		return get(egl, forceReload, null, null, vertexFile, null, fragmentFile, null);
	}
	public static synchronized ShaderProgram get(EGL3 egl, boolean forceReload, NamedInputStream geometryFile, String[] gDefines, NamedInputStream vertexFile, String[] vDefines, NamedInputStream fragmentFile, String[] fDefines) throws IOException, GLException {
		Shader g, v, f;
		ShaderUID geometryUID;
		if (geometryFile == null) {
			g = null;
			geometryUID = null;
		} else {
			geometryUID = new ShaderUID(geometryFile.getName(), gDefines);
			g = shaders.get(geometryUID);
			// forceReload compiles a new shader and replaces the cached entry with a count of 1,
			// even when an entry already exists.
			if (g!=null&&(!forceReload)) {
				g.users++;
			} else {
				g = loadShader(egl, ShaderType.GEOMETRY, geometryFile, geometryUID);
				g.users = 1;
				shaders.put(geometryUID, g);
			}
		}
		final ShaderUID vertexUID = new ShaderUID(vertexFile.getName(), vDefines);
		v = shaders.get(vertexUID);
		if (v!=null&&(!forceReload)) {
			v.users++;
		} else {
			v = loadShader(egl, ShaderType.VERTEX, vertexFile, vertexUID);
			v.users = 1;
			shaders.put(vertexUID, v);
		}
		final ShaderUID fragmentUID = new ShaderUID(fragmentFile.getName(), fDefines);
		f = shaders.get(fragmentUID);
		if (f!=null&&(!forceReload)) {
			f.users++;
		} else {
			f = loadShader(egl, ShaderType.FRAGMENT, fragmentFile, fragmentUID);
			f.users = 1;
			shaders.put(fragmentUID, f);
		}
		ShaderProgramUID puid = new ShaderProgramUID(g, v, f);
		ShaderProgram result = programs.get(puid);
		if (result == null||forceReload) {
			result = linkShader(egl, puid, g, v, f);
			programs.put(puid, result);
			result.users = 1;
		} else {
			result.users++;
		}
		return result;
	}
	public static synchronized ShaderProgram get(EGL3 egl, NamedInputStream vertexFile, NamedInputStream fragmentFile) throws IOException, GLException {
		return get(egl, false, vertexFile, fragmentFile);
	}
	static synchronized void remove(EGL3 egl, ShaderProgram program) {
		Shader g = program.uid.g;
		Shader v = program.uid.v;
		Shader f = program.uid.f;
		// The program leaves its map only when its own count reaches zero, but every stage count
		// drops on each call, matching get's increments.
		final boolean lastUser = --program.users <= 0;
		if (lastUser) {
			ShaderProgram result = programs.remove(program.uid);
			assert result == program:"Internal error: Shader program: "+program+" does not match: "+result;
		}
		// Only GL names are captured here. The deletions run later through egl.invokeLater, after
		// both maps have been updated under the lock.
		final Queue<Integer> delShaders = new LinkedList<>();
		final int delProgram = program.program;
		if (g != null) {
			g.users--; if (g.users == 0) {
				shaders.remove(g.uid);
				delShaders.offer(g.shader);
			}
		}
		v.users--; if (v.users == 0) {
			shaders.remove(v.uid);
			delShaders.offer(v.shader);
		}
		f.users--; if (f.users == 0) {
			shaders.remove(f.uid);
			delShaders.offer(f.shader);
		}
		egl.invokeLater(new Runnable() {
			@Override
			public void run() {
				Integer del;
				while ((del = delShaders.poll()) != null) {
					egl.gl.glDeleteShader(del);
				}
				if (lastUser)
					egl.gl.glDeleteProgram(delProgram);
			}
			
		});
	}
	/**
	 * Each define becomes its own line, so {"A", "B 2"} gives "#define A\n#define B 2\n". These
	 * lines go in a separate source string right after the #version line, because GLSL requires
	 * #version to come first.
	 */
	private static Shader loadShader(EGL3 egl, ShaderType type, NamedInputStream file, ShaderUID shaderUID) throws IOException, GLException {
		String defines;
		if (shaderUID.defines != null) {
			StringBuilder dsb = new StringBuilder();
			for (String def: shaderUID.defines) {
				dsb.append("#define ").append(def).append('\n');
			}
			defines = dsb.toString();
		} else {
			defines = "";
		}
		final GL3 gl = egl.gl;
		System.out.println("Loading "+type+" Shader: "+shaderUID);
		int shader = gl.glCreateShader(type.glType);
		try (BufferedReader brv = new BufferedReader(new InputStreamReader(file));) {
			// On an empty stream readLine returns null, which gives "null\n"; that fails the
			// #version check and throws an IOException.
			String version = brv.readLine() + '\n';
			if (!version.trim().startsWith("#version"))
				throw new IOException("Shader file must start with #version! Got: "+version+" (file="+file.name+")");
			StringBuilder ssb = new StringBuilder();
			String line;
			while ((line = brv.readLine()) != null) {
				ssb.append(line);
				ssb.append('\n');
			}
			String src = ssb.toString();
			// GL joins the three strings in order: the version line, the defines, then the rest of
			// the file re-joined with '\n'.
			gl.glShaderSource(shader, 3, new String[] { version, defines, src },
					new int[] { version.length(), defines.length(), src.length() }, 0);
			gl.glCompileShader(shader);
			egl.checkError("Compiling "+type+" Shader: "+shaderUID);
			if (!gl.glIsShader(shader)) {
				throw new GLException(shader+" is not a shader!");
			}
			return new Shader(shaderUID, shader);
		}
	}

	private static ShaderProgram linkShader(EGL3 egl, ShaderProgramUID uid, Shader g, Shader v, Shader f) throws GLException {
		final GL3 gl = egl.gl;
		int shaderProgram = gl.glCreateProgram();
		if (g != null)
			gl.glAttachShader(shaderProgram, g.shader);
		gl.glAttachShader(shaderProgram, v.shader);
		gl.glAttachShader(shaderProgram, f.shader);
		

		/* Bind attribute index 0 to vertex_position */
		/* Attribute locations must be setup before calling glLinkProgram. */
		gl.glBindAttribLocation(shaderProgram, 0, "vertex_position");

		/* Link the program */
		gl.glLinkProgram(shaderProgram);
		
		// The result of validation is never queried; only the link status below decides success.
		gl.glValidateProgram(shaderProgram);
		int[] status = new int[1];
		gl.glGetProgramiv(shaderProgram, GL2ES2.GL_LINK_STATUS, status, 0);
		if (status[0] != GL.GL_TRUE) {
			StringBuilder sb = new StringBuilder();
			int[] logSize = new int[1];
			gl.glGetProgramiv(shaderProgram, GL2ES2.GL_INFO_LOG_LENGTH, logSize, 0);
			int size = logSize[0];
			sb.append("Program link error for program "+uid+'\n');
			if (size > 0) {
				ByteBuffer byteBuffer = ByteBuffer.allocate(size);
				IntBuffer none = IntBuffer.allocate(1);
				gl.glGetProgramInfoLog(shaderProgram, size, none, byteBuffer);
				byte[] array = byteBuffer.array();
				// The loop stops one byte short because the reported log length counts GL's
				// terminating null. Bytes are widened to chars one at a time, so multi-byte text
				// is not decoded.
				for (int i = 0; i < array.length - 1; i++) {
					byte b = array[i];
					sb.append((char) b);
				}
			}
			else {
				sb.append("Unknown");
			}
			throw new GLException(sb.toString());
		}
		if (!gl.glIsProgram(shaderProgram)) {
			throw new GLException(shaderProgram+" is not a shader program!");
		}
		return new ShaderProgram(egl, uid, shaderProgram);
	}
}
