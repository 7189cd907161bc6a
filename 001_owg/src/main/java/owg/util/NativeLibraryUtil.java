package owg.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A utility specific to the process of extracting native libraries from a
 * Jar file and loading them.
 * <br>
 */
public class NativeLibraryUtil {
	
	public static final String OS_NAME = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
	
	/**
	 * The value is typically "32" or "64". is64Bit() only looks for "64" in it.
	 */
	public static final String JVM_BITS = System.getProperty("sun.arch.data.model");
	
	public final String libraryExtension;
	
	public final String osPrefix, osSuffix;
	
	/**
	 * Constructor to create an object that knows how to extract this library
	 * for the current given platform.
	 * 
	 * @param unixPrefix The prefix of the packed native library file on Unix.
	 * @param unixSuffix32 The suffix of the packed native library file on 32-bit Unix.
	 * @param unixSuffix64 The suffix of the packed native library file on 64-bit Unix.
	 * @param windowsPrefix The prefix of the packed native library file on Windows.
	 * @param windowsSuffix32 The suffix of the packed native library file on 32-bit Windows.
	 * @param windowsSuffix64 The suffix of the packed native library file on 64-bit Windows.
	 * @param macOSPrefix The prefix of the packed native library file on MacOS.
	 * @param macOSSuffix32 The suffix of the packed native library file on 32-bit MacOS.
	 * @param macOSSuffix64 The suffix of the packed native library file on 64-bit MacOS.
	 * @throws IllegalStateException If the platform could not be determined and supported.
	 */
	public NativeLibraryUtil(String unixPrefix, String unixSuffix32, String unixSuffix64,
			String windowsPrefix, String windowsSuffix32, String windowsSuffix64,
			String macOSPrefix, String macOSSuffix32, String macOSSuffix64) throws IllegalStateException {
		
		// Checks run in order Windows, Unix, Mac. Any other name, including "sunos", reaches the
		// exception.
		if (isWindows()) {
			this.libraryExtension = ".dll";
			if ( is64Bit() ) {
				this.osPrefix = windowsPrefix;
				this.osSuffix = windowsSuffix64;
			} else {
				this.osPrefix = windowsPrefix;
				this.osSuffix = windowsSuffix32;
			}
			
		} else if (isUnix()) {
			this.libraryExtension = ".so";
			if ( is64Bit() ) {
				this.osPrefix = unixPrefix;
				this.osSuffix = unixSuffix64;
			} else {
				this.osPrefix = unixPrefix;
				this.osSuffix = unixSuffix32;
			}
			
		} else if (isMac()) {
			this.libraryExtension = ".jnilib";
			if ( is64Bit() ) {
				this.osPrefix = macOSPrefix;
				this.osSuffix = macOSSuffix64;
			} else {
				this.osPrefix = macOSPrefix;
				this.osSuffix = macOSSuffix32;
			}
			
		} else {
			throw new IllegalStateException("OS not supported... " + OS_NAME);
		}
	}
	
	/**
	 * Extract the library for this library manager's platform from the Jar Resources into the desired folder.
	 * 
	 * @param libraryPrefix The lowercase string name of the library file without the 'dll' or 'so' ending.
	 * @param directory The directory to write the file to.
	 * @param targetName The name of the file to write it as, without extension. If null then the platform prefix, library prefix and platform suffix are used.
	 */
	public void extractLibraryFromJar(String libraryPrefix, File directory, String targetName) {
		try {
			if (targetName == null) {
				// The name is prefix + library + suffix, for example "lib" + "SWT" + ".64" gives
				// "libSWT.64" before the extension.
				targetName = osPrefix + libraryPrefix + osSuffix;
			}
			
			// Temp File
			File output = new File(directory, targetName + this.libraryExtension);
			// A file that cannot be deleted is left as is and nothing is extracted. Extraction
			// starts from a fresh file otherwise.
			if (output.exists() && !output.delete()) {
				System.err.println("Warning: " + output + " is in use and cannot be deleted.");
				return;
			}
			output.createNewFile();
			// The extracted file is removed when the JVM exits normally.
			output.deleteOnExit();
			
			extractLibraryFromJar(libraryPrefix, output);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Extract the library for this library manager's platform from the Jar Resources. It extracts
	 * it to the given file. I/O errors are printed to the
	 * standard err and are not thrown.
	 * 
	 * @param libraryName The lowercase string name of the library file without the prefixes and extensions. (i.e. - SWT instead of libSWT.64.so)
	 * @param output The file to output to.
	 */
	private void extractLibraryFromJar(String libraryName, File output) {
		// Copy the file
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The system class loader resolves this from the classpath root, with no leading '/'.
			// For example, "libSWT.64.so".
			String src = osPrefix + libraryName + osSuffix + this.libraryExtension;
			System.out.println("Copying "+libraryName+" lib from: " + src + " to tmp file: " + output.getAbsolutePath());
			in = ClassLoader.getSystemClassLoader().getResourceAsStream(src);
			if (in == null) throw new IOException(src + " is missing from classpath!");
			
			out = new FileOutputStream(output);
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream. It returns 0 only for an empty buffer, so > 0 ends
			// the copy.
			for (int read; (read = in.read(buf)) > 0; ) {
				out.write(buf, 0, read);
			}
			
			// Closing inside the try lets a failing close be reported through the IOException
			// catch. Nulling the fields stops finally from closing again.
			in.close(); in = null;
			out.close(); out = null;
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} finally {
			if (in != null)  { try { in.close();  } catch (Exception e) {} }
			if (out != null) { try { out.close(); } catch (Exception e) {} }
		}
	}
	
	/**
	 * Loads the library with the given name and the platform dependent prefix and suffix.
	 * 
	 * @param libraryPrefix The lowercase string name of the library file without the 'dll' or 'so' ending.
	 */
	public void loadLibraryFromJar(String libraryPrefix) {
		try {
			// Temp File
			File tmp = File.createTempFile(libraryPrefix, this.libraryExtension);
			tmp.deleteOnExit();
			
			// Extraction failures are only printed, so System.load may then run on an empty file.
			// The resulting UnsatisfiedLinkError is printed, not thrown.
			extractLibraryFromJar(libraryPrefix, tmp);
			
			// System.load requires an absolute path, unlike System.loadLibrary.
			System.load(tmp.getAbsolutePath());
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return If the JVM is a 64-bit one. Or on other words whether this should load
	 * the lib with the 64-bit suffix.
	 */
	public static boolean is64Bit() {
		if(JVM_BITS.indexOf("64") >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return True iff this system name indicates that it is Windows 32 or 64.
	 */
	public static boolean isWindows() {
		if (OS_NAME.indexOf("win") >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return True iff this system name indicates that it is a Mac/Darwin.
	 */
	public static boolean isMac() {
		if (OS_NAME.indexOf("mac") >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return True iff this system name indicates that it is Unix or AIX.
	 */
	public static boolean isUnix() {
		// "nix" matches "unix", "nux" matches "linux", and "aix" matches AIX.
		if ( OS_NAME.indexOf("nix")  >= 0 ||
				 OS_NAME.indexOf("nux")  >= 0 ||
				 OS_NAME.indexOf("aix")  >= 0
				 ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return True iff this system name indicates that it is Solaris.
	 */
	public static boolean isSolaris() {
        if ( OS_NAME.indexOf("sunos") >= 0 ) {
        	return true;
        } else {
        	return false;
        }
	}
}
