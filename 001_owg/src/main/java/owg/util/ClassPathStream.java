package owg.util;

import java.io.FileNotFoundException;

/**
 * A classpath based input stream. Resources are looked up
 * through {@link Class#getResourceAsStream(String)}.
 */
public class ClassPathStream extends NamedInputStream {
	
	
	/**
	 * Constructs a classpath based input stream from the root class and the given relative path. <br>
	 * A path starting with "./" is resolved against the package of the root class.
	 * 
	 * @param root A class to anchor the Stream in using the path model of {@link Class#getResourceAsStream(String)}.
	 * @param path The path to the resource, using '/' as delimiter.
	 * @throws FileNotFoundException If the path is invalid.
	 */
	public ClassPathStream(Class<?> root, String path) throws FileNotFoundException {
		// getResourceAsStream yields null for a missing resource, which the check below turns into
		// FileNotFoundException. sanitize is pure, so calling it twice gives the same name.
		super( root.getResourceAsStream( sanitize(root, path) ), sanitize(root, path) );
		
		if (input == null) {
			throw new FileNotFoundException("The file "+name+" does not exist on the classpath of "+root+"!");
		}
	}
	
	/**
	 * Returns a sanitized version of the path using rules for ensuring a valid path for a resource.
	 *
	 * @return The modified path to use instead of the given one.
	 */
	private static String sanitize(Class<?> root, String path) {
		// Modify the path so that it starts with a forward slash, as that is how classpath paths work.
		// This says: ./ means relative path. In classpath this means this package.
		if (path.startsWith("./")) {
			// Replace the leading '.' with the package path
			String pkgPath = root.getPackage().getName().replace('.', '/');
			// For example, root in package "owg.util" with "./img/a.png" gives
			// "/owg/util/img/a.png". Only the '.' is dropped, and the slash is kept.
			return '/' + pkgPath + path.substring(1);
			
		// Let absolute paths through
		} else if (path.startsWith("/")) {
			return path;
			
		} else {
			// Treat other paths as absolute
			return '/' + path;
		}
	}
}
