package owg.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A class to find Java classes. It just performs a scan of the
 * source code that can exists only in the development console or
 * read from a file in the classpath.
 * <br>
 * 
 */
public class ClassFinder {
	/** A cache of class file info because this object may be used many times. */
	private static String[] classNames = null;
	
	/**
	 * Searches the source folder for class names and writes them to a file.
	 * However if there is no source folder it is assumed that
	 * this is actually an executable jar. Therefore it reads the lines
	 * from the given file instead.
	 * 
	 * @param sourceFolder The location of the class files within the filesystem.
	 * @param generatedFilesFolder The location where the temporary list of classes can be serialized.
	 * @return A list of the valid Java class names found inside the folder.
	 */
	private static String[] scanSource(File sourceFolder, File generatedFilesFolder) {
		// The file format is the header line, then the count, then one fully qualified name per
		// line. The reading branch below expects exactly this order.
		generatedFilesFolder.mkdirs();
		File sourceFile = new File(generatedFilesFolder, "classes.txt");
		
		// If it exists then dump the classes.
		if (sourceFolder.isDirectory()) {
			System.out.print("Searching "+sourceFolder+" for java class files... ");
			
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(sourceFile);
				pw.println("Class name list. Do not touch.");
				
				ArrayList<String> fileList = new ArrayList<>();
				// An empty prefix makes names relative to sourceFolder, so it must be the package
				// root (where "owg" sits) to get fully qualified names.
				searchSourceDir(sourceFolder, fileList, "");
				
				String[] result = new String[fileList.size()];
				fileList.toArray(result);
				pw.println(result.length);
				for (int i = 0; i < result.length; i++) {
					pw.println(result[i]);
				}
				System.out.println("Success: Found " + result.length + " class names: " + Arrays.toString(result));
				return result;
				
			} catch (IOException e) {
				// If the PrintWriter constructor throws, pw stays null. The close in finally then
				// throws, and that is swallowed by the catch-all.
				throw new RuntimeException(e);
			
			} finally {
				try { pw.close(); } catch (Exception e) {}
			}
		}
		
		// There is no source folder, so read the names from the file.
		System.out.print("Reading class names from "+sourceFile+"... ");
		if (!sourceFile.exists()) {
			throw new RuntimeException("Error: The game cannot find res/classes.txt and there is no source folder!");
		}
		
		// Otherwise contruct from the exported cheat sheet.
		BufferedReader br = null;
		int numClasses = -1;
		try {
			br = new BufferedReader(new FileReader(sourceFile));
			br.readLine(); // The class names file header: "Class name list. Do not touch."
			numClasses = Integer.parseInt(br.readLine());
			String[] result = new String[numClasses];
			for (int i = 0; i < numClasses; i++) {
				String l = br.readLine();
				result[i] = l;
			}
			System.out.println("Success: Found " + result.length + " class names: " + Arrays.toString(result));
			return result;
			
		} catch (IOException e) {
			if (numClasses == -1) {
				throw new RuntimeException("Error: Could not read "+sourceFile+"!", e);
			} else {
				throw new RuntimeException("Error: Could not read "+sourceFile+"! Expected "+numClasses+" class names.", e);
			}
			
		} catch (NumberFormatException e) {
			throw new RuntimeException("Error: Expected integer at line 2 of "+sourceFile+"!", e);
			
		} finally {
			try { br.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * A private util method to help dump the class file's Class Names. It searches a given
	 * source folder for Java source files and adds the file name to the list
	 * (minus the file extension), prefixed with its package.
	 * <br>
	 * This is intended for recursive use.
	 * 
	 * @param sourceFolder The currently examining folder for the class files.
	 * @param classNameList The result list that the names should be added to.
	 * @param prefix The package prefix sequence to prepend to the name of what is currently found.
	 */
	private static void searchSourceDir(File sourceFolder, ArrayList<String> classNameList, String prefix) {
		// Recursion only descends into directories, so listFiles is not called on plain files
		// here.
		File[] files = sourceFolder.listFiles();
		
		// TODO: Right now it only looks for java class files.
		//       I might want to make it find all files...
		// TODO: It might be nice to make the dummy class configurable
		//       through the object configuration.
		for (File f : files) {
			if (f.isDirectory()) {
				// The directory name becomes a package segment, for example dir "owg/util" gives
				// prefix "owg.util.".
				searchSourceDir(f, classNameList, prefix + f.getName() + ".");
			
			} else if (f.getName().endsWith(".java") && !f.getName().equals("Dummy.java")) {
				String s = f.getName();
				classNameList.add(prefix + s.substring(0, s.length() - ".java".length()));
			}
		}
	}
	
	/**
	 * Use this method to collect all classes of a specified parent type (which
	 * includes implementations of that type) that are part of a
	 * given package. The list of classes is constructed based on the given options.
	 * If there is no source folder, the class names are read from the classes.txt file.
	 * <br><p>
	 * If it reports an error then a given class name is actually invalid. Which is
	 * often the result of the class files moving around.
	 * 
	 * @param sourceFolder The location of the class files within the filesystem, if in development mode.
	 * @param generatedFilesFolder The location where the temporary list of classes can be serialized, if in development mode.
	 * @param packageName The given package whose classes should be found.
	 * @param recursive Should it search in sub-packages as well?
	 * @param includeAbstract Whether abstract and interface classes should be included in the list or not.
	 * @param parentClass The base class type.
	 * @return The list of classes matching the specifications.
	 */
	public static <T> ArrayList<Class<? extends T>> getSubclassesIn(File sourceFolder, File generatedFilesFolder, String packageName, boolean recursive, boolean includeAbstract, Class<T> parentClass) {
		// The names are cached for the whole JVM. After the first call, sourceFolder and
		// generatedFilesFolder are ignored.
		if (classNames == null) {
			classNames = scanSource(sourceFolder, generatedFilesFolder);
		}
		
		// Number of dots in the name of a class directly inside the package.
		int packageDepth = Calc.countOccurrences(packageName, '.') + 1;
		
		ArrayList<Class<? extends T>> list = new ArrayList<>();
		
		// Loop through and figure which ones should go in the list
		for (int i = 0; i < classNames.length; i++) {
			String str = classNames[i];
			
			// Check if in the right folder
			if (str.startsWith(packageName) &&
					( recursive || Calc.countOccurrences(str, '.') == packageDepth )
					) {
				// This represents a java class in the same folder or one of the sub folders.
				// Now check if it's the right kind of java class.
				try {
					// Class.forName(String) also runs the static initializer of every candidate,
					// including classes that then fail the type test.
					Class<?> c = Class.forName(str);
					
					// The class is good that class (is a subtype)
					// Then include it unless it's an abstract class or interface, and those are ignored if that option wasn't set.
					if (parentClass.isAssignableFrom(c)
							&&
							(includeAbstract || ( !Modifier.isAbstract(c.getModifiers()) && !Modifier.isInterface(c.getModifiers()) ))
					   ) {
						list.add(c.asSubclass(parentClass));
					}
				} catch (ClassNotFoundException e) {
					throw new RuntimeException("Faulty class name: "+str, e);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Searches a package for the class with the given simple name.
	 * 
	 * @return The first class with the given simple name found within the scope, or null.
	 */
	public static Class<?> findClass(File sourceFolder, File generatedFilesFolder, String packageName,
			boolean recursive, String simpleClassName) {
		
		if (classNames == null) {
			classNames = scanSource(sourceFolder, generatedFilesFolder);
		}
		
		// Number of dots in the name of a class directly inside the package.
		int packageDepth = Calc.countOccurrences(packageName, '.') + 1;
		
		// Loop through and figure which one is the class we're looking for.
		for (int i = 0; i < classNames.length; i++) {
			String str = classNames[i];
			
			// Check if in the right folder
			if (str.startsWith(packageName) &&
					( recursive || Calc.countOccurrences(str, '.') == packageDepth )
					) {
				// This represents a java class in the same folder or one of the sub folders.
				// Now check if it's the right kind of java class.
				try {
					Class<?> c = Class.forName(str);
					
					// The class has matched to the right simple name, so report that.
					if (c.getSimpleName().equals(simpleClassName)) {
						// Order follows the directory listing or file order, so with duplicate
						// simple names the first listed wins.
						return c;
					}
				} catch (ClassNotFoundException e) {
					throw new RuntimeException("Faulty class name: "+str, e);
				}
			}
		}
		
		return null;
	}
}
