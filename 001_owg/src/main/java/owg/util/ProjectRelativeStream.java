package owg.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A file stream relative to a given project root directory.
 */
public class ProjectRelativeStream extends NamedInputStream {
	
	
	/**
	 * Constructor to create the stream using the given relative path and the given directory that
	 * represents the project files (e.g. - the directory which Eclipse puts .classpath inside).
	 * <p>
	 * This lets the program be written once with respect to the project file
	 * paths instead of needing any knowledge of where the installation is.
	 */
	public ProjectRelativeStream(File projectRoot, String path) throws FileNotFoundException {
		// The File is built twice from the same arguments, so the stream and the reported name
		// always match.
		super( new FileInputStream(new File(projectRoot, path)), new File(projectRoot, path).getPath() );
		
		// FileInputStream throws FileNotFoundException instead of returning null, so this always
		// holds.
		assert input != null : "Project relative stream input can never be null";
	}
}
