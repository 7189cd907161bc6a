/*
 * Keeps a static name-to-Tex registry and builds Tex objects from image files. loadDir walks a
 * directory tree. The single-flag loadTexture reads options and a frame grid from suffixes in the
 * file name, and the full overload decodes the image into RGB8 or RGBA8 bytes, slices it into
 * frames, optionally premultiplies alpha and registers the result through put. loadDirAsync runs
 * loadDir on a new thread and counts active loaders in numLoaderThreads, which
 * waitForLoaderThreads blocks on. Nothing here uploads to GL except forceInitialization, which
 * calls Tex.tex on each registered texture.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.imageio.ImageIO;

import owg.util.Calc;
import owg.util.editor2d.entity.SP;

public class TextureLib {
	
	public static final TexNameStringProcessor texNameStringProcessorInstance = new TexNameStringProcessor();
	@SuppressWarnings("synthetic-access")
	public static class TexNameStringProcessor implements SP.StringProcessor {
		@Override
		public String modify(String str){
			str = stringPreProcessor.apply(str);
			str = Calc.stripExtension(str);
			boolean hasNum = false;
			// Each pass removes one marker. Once a number group has been removed (hasNum), a pass
			// that finds no marker returns the string.
			while (true){
				if (str.endsWith("_mip"))
					str = str.substring(0, str.length()-4);
				else if (str.endsWith("_mag"))
					str = str.substring(0, str.length()-4);
				else if (str.endsWith("_pre"))
					str = str.substring(0, str.length()-4);
				else if (str.endsWith("_noMin"))
					str = str.substring(0, str.length()-6);
				else if (hasNum)
					return str;
				else {
					// A non-numeric or missing last part ends the loop with the string as it
					// stands.
					int i = str.lastIndexOf('_');
					if (i == -1)
						return str;
					try {
						Integer.parseInt(str.substring(i+1));
					} catch (NumberFormatException e){
						return str;
					}
					str = str.substring(0, i);
					hasNum = true;
					// A second number directly before the first forms a two-number grid suffix and
					// is removed as well.
					i = str.lastIndexOf('_');
					if (i != -1){
						// if it's a number, strip it
						try {
							Integer.parseInt(str.substring(i+1));
							str = str.substring(0, i);
						} catch (NumberFormatException e){}
					}
				}
			}
		}
	}
	/**
	 * Maps from pre-processing names to post-processing (after clip path names removed)
	 */
	public static Function<String, String> stringPreProcessor = str -> str;
	/**
	 * Regular expression for the extensions that loadTexture accepts. Unlike loadTexture, which
	 * lowercases the extension, this pattern is case-sensitive.
	 */
	public static final String texNameFilter = ".*\\.(jpg|jpeg|gif|png|bmp)";
	/**
	 * Running sum of Tex estimates, added in put and subtracted in removeTexture.
	 */
	private static long approxMemoryUsage = 0L;
	/**
	 * Number of asynchronous loads in progress; the object also serves as the monitor for wait and
	 * notifyAll.
	 */
	private static AtomicInteger numLoaderThreads = new AtomicInteger(0);
	
	/**
	 * Keyed by Tex.name; putting a texture under an existing name replaces the previous entry.
	 */
	private static HashMap<String, Tex> textures = new HashMap<String,Tex>();
	
	/**
	 * loads directories recursively.
	 * @param dir
	 * @param forcePOTS
	 * @return a list of loaded textures
	 */
	public static ArrayList<Tex> loadDir(File dir, boolean forcePOTS){
		// Returns textures in the order the walk finds them; a path that is not a directory yields
		// an empty list.
		ArrayList<Tex> loaded = new ArrayList<Tex>();
		System.out.print(new StringBuilder("Load graphics dir: ").append(dir).append(" ").toString());
		if (dir.isDirectory()){
			for (File f:dir.listFiles()){
				if (f.isDirectory()){
					loaded.addAll(loadDir(f, forcePOTS));
				} else {
					// Null for files without an image extension or that ImageIO cannot decode. The
					// RuntimeException for an invalid frame count propagates to the caller.
					Tex t = loadTexture(f, forcePOTS);
					if (t!=null)
						loaded.add(t);
				}
			}
			System.out.println("Done");
		} return loaded;
	}

	/**
	 * @param f
	 * @param forcePOTS
	 * @return the loaded Texture, or null if it could not be loaded
	 * @throws RuntimeException if the frame counts in the file name are not positive
	 */
	public static Tex loadTexture(File f, boolean forcePOTS){
		// The pre-processor runs before any parsing, so suffixes are read from the mapped name.
		String fname = stringPreProcessor.apply(f.getName());
		
		// check it ends with .png or similar texture suffix
		int lastDot = fname.lastIndexOf('.');
		if (lastDot != -1){
			// Lowercasing with Locale.ENGLISH makes "PNG" match whatever the default locale is.
			String extension = fname.substring(lastDot + 1, fname.length()).toLowerCase(Locale.ENGLISH);
			if (extension.equals("png") || extension.equals("gif") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("bmp")) {
				// strip the extension, giving us the name
				String nameWithoutExtension = fname.substring(0, lastDot);
				
				// parse out the name and frame numbers
				boolean hasFrameCount = false;
				int numXFrames = 1, numYFrames= 1;
				boolean premul = false, mipmap = false, bilinearMin = true, bilinearMag = false, anisotropy = false; 
				
				int lastUnderscore = -1;
				String frameCountString;
				int frameCount;

				// name without any suffixes
				String simpleName = nameWithoutExtension;
				boolean changed = true;

				// Each pass removes one suffix from the end while an underscore remains, and the
				// loop stops after a pass that changes nothing. Trace for "tree_4_2_mip_pre": _pre
				// and _mip are removed, then 2 and 4 give a 4x2 grid named "tree".
				while (changed && (lastUnderscore = simpleName.lastIndexOf('_')) != -1){
					changed = false;
					
					if (simpleName.endsWith("_pre")){
						if (premul)
							System.err.println(new StringBuilder("Warning: Duplicate _pre marker for texture ").append(simpleName).toString());
						simpleName = simpleName.substring(0, simpleName.length()-4);
						premul = true;
						changed = true;
						continue;
					}
					if (simpleName.endsWith("_mip")){
						if (mipmap)
							System.err.println(new StringBuilder("Warning: Duplicate _mip marker for texture ").append(simpleName).toString());
						simpleName = simpleName.substring(0, simpleName.length()-4);
						mipmap = true;
						changed = true;
						continue;
					}
					if (simpleName.endsWith("_mag")){
						if (bilinearMag)
							System.err.println(new StringBuilder("Warning: Duplicate _mag marker for texture ").append(simpleName).toString());
						simpleName = simpleName.substring(0, simpleName.length()-4);
						bilinearMag = true;
						changed = true;
						continue;
					}
					if (simpleName.endsWith("_noMin")){
						if (!bilinearMin)
							System.err.println(new StringBuilder("Warning: Duplicate _noMin marker for texture ").append(simpleName).toString());
						simpleName = simpleName.substring(0, simpleName.length()-6);
						bilinearMin = false;
						changed = true;
						continue;
					}
					if (simpleName.endsWith("_ani")){
						if (!anisotropy)
							System.err.println(new StringBuilder("Warning: Duplicate _ani marker for texture ").append(simpleName).toString());
						simpleName = simpleName.substring(0, simpleName.length()-4);
						anisotropy = true;
						changed = true;
						continue;
					}
					
					// A non-numeric last part leaves frameCount at -1 and changed false, which
					// ends the loop with that part kept in the name.
					frameCount = -1;
					if (lastUnderscore != -1){
						frameCountString = simpleName.substring(lastUnderscore+1,simpleName.length());
						try {
							frameCount = Integer.parseInt(frameCountString);
							simpleName = simpleName.substring(0, lastUnderscore);
						} catch (NumberFormatException e){}
					}
					
					if (frameCount != -1){
						if (hasFrameCount)
							System.err.println(new StringBuilder("Warning: Duplicate frame count for texture ").append(simpleName).toString());
						
						// A second number before the first makes a two-dimensional grid: the
						// earlier number counts columns and the later one counts rows.
						lastUnderscore = simpleName.lastIndexOf('_');
						int xFrameCount = -1;
						if (lastUnderscore != -1){
							frameCountString = simpleName.substring(lastUnderscore+1,simpleName.length());
							try {
								xFrameCount = Integer.parseInt(frameCountString);
								simpleName = simpleName.substring(0, lastUnderscore);
							} catch (NumberFormatException e){}
						}
						
						if (xFrameCount != -1){
							// 2-dim frame count
							numXFrames = xFrameCount;
							numYFrames = frameCount;
							changed = true;
							hasFrameCount = true;
							continue;
						} else {
							// 1-dim frame count
							numXFrames = frameCount;
							changed = true;
							hasFrameCount = true;
						}
					}
				}
				
				// A count of zero or less, such as "x_0", throws instead of loading.
				if (numXFrames <= 0)
					throw new RuntimeException(new StringBuilder("Invalid numXFrames for ").append(fname).append(": ").append(numXFrames).toString());
				if (numYFrames <= 0)
					throw new RuntimeException(new StringBuilder("Invalid numYFrames for ").append(fname).append(": ").append(numYFrames).toString());
				
				// so, expensive operations
				return loadTexture(f, numXFrames, numYFrames, premul, mipmap, forcePOTS, bilinearMin, bilinearMag, anisotropy, simpleName);
			}
		}
		return null;
	}
	
	/**
	 * Does the decoding and slicing; the flags come either from the name-parsing overload or from
	 * a direct caller.
	 */
	public static Tex loadTexture(File f, int numXFrames, int numYFrames, boolean preMultiplyAlpha, boolean mipmap, boolean forcePOTS, boolean bilinearMin, boolean bilinearMag, boolean anisotropy, String simpleName){
		// load texture from file, the expensive slow way
		try (InputStream stream = new FileInputStream(f)) {
			// ImageIO returns null when no reader recognises the data, so the method returns null
			// too.
			BufferedImage bi = ImageIO.read(stream);
			if (bi == null)
				return null;
			int imWidth = bi.getWidth();
			int imHeight = bi.getHeight();
			// Integer division drops leftover pixels at the right and bottom edges; for example, a
			// width of 100 with 3 columns gives 33-pixel frames and ignores 1 pixel.
			int frameWidth = imWidth/numXFrames;
			int frameHeight = imHeight/numYFrames;
			System.out.print(new StringBuilder(String.valueOf(simpleName)).append(' ').toString());
			
			int glInternalFormat, glFormat, glType;
			float xMult, yMult;
			
			// These two image types map directly to 3- and 4-byte-per-pixel unsigned-byte GL
			// formats.
			if (bi.getType() == BufferedImage.TYPE_3BYTE_BGR){ // 5
				glInternalFormat = GL.GL_RGB8;
				glFormat = GL.GL_RGB;
				glType = GL.GL_UNSIGNED_BYTE;
			} else if (bi.getType() == BufferedImage.TYPE_4BYTE_ABGR){ // 6
				glInternalFormat = GL.GL_RGBA8;
				glFormat = GL.GL_RGBA;
				glType = GL.GL_UNSIGNED_BYTE;
			} else {
				// unsupported type; coerce the type to RGBA-8b
				BufferedImage old = bi;
				bi = new BufferedImage(old.getWidth(), old.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
				Graphics g = bi.createGraphics();
				g.drawImage(old, 0, 0, null);
				g.dispose();
				
				old.flush();
				
				glInternalFormat = GL.GL_RGBA8;
				glFormat = GL.GL_RGBA;
				glType = GL.GL_UNSIGNED_BYTE;
				System.out.print(new StringBuilder("--").append(Calc.getBufferedImageTypeString(old.getType())).append("->RGBA8 ").toString());
			}
			int texWidth, texHeight;
			// Mipmapped textures are never padded. Under forcePOTS, a 100x60 frame gets 128x64
			// storage with xMult 0.78125 and yMult 0.9375; here texWidth and texHeight only feed
			// the multipliers.
			if (mipmap){
				texWidth = frameWidth;
				texHeight = frameHeight;
				xMult = 1;
				yMult = 1;
				System.out.print("->mipmaps ");
			} else if (forcePOTS) {
				texWidth = GLBuffers.getNextPowerOf2(frameWidth);
				texHeight = GLBuffers.getNextPowerOf2(frameHeight);
				xMult = (float)frameWidth/texWidth;
				yMult = (float)frameHeight/texHeight;
			} else {
				texWidth = frameWidth;
				texHeight = frameHeight;
				xMult = 1;
				yMult = 1;
			}
			// Frames are stored row by row, left to right, so the frame at column x and row y has
			// index y*numXFrames + x.
			byte[][] data = new byte[numXFrames*numYFrames][];
			// bytes contain raster data
			int currentImage = 0;
			
			int bpp = GLBuffers.bytesPerPixel(glFormat, glType);
			
			for (int y = 0; y < numYFrames; y++){
				for (int x = 0; x < numXFrames; x++){
					data[currentImage] = new byte[frameWidth*frameHeight*bpp];
					byte[] bytes = data[currentImage];
					// Copies the frame's rectangle from the raster into a byte array sized
					// frameWidth*frameHeight*bpp.
					bi.getRaster().getDataElements(x*frameWidth, y*frameHeight, frameWidth, frameHeight, bytes);
					
					if (preMultiplyAlpha){
						if (bpp == 4){
							// traverse each pixel, premultiply alpha into color channels
							for (int i=0;i<bytes.length;i+=4){
								// Alpha is byte 3 of each pixel. For example, red 200 with alpha
								// 128 becomes 200*128/255 = 100 by integer division.
								int alpha = bytes[i+3]&0xFF;
								bytes[i]   = (byte)((bytes[i]  &0xFF)*alpha/255);
								bytes[i+1] = (byte)((bytes[i+1]&0xFF)*alpha/255);
								bytes[i+2] = (byte)((bytes[i+2]&0xFF)*alpha/255);
							}
						} else {
							System.err.println();
							System.err.println(new StringBuilder("Warning: Cannot premultiply ").append(f).append(" because it does not have an alpha channel...").toString());
						}
					}
					
					currentImage++;
				}
			}
			
			bi.flush();
			bi = null;
			Tex tex = new Tex(simpleName, data, new Point(), frameWidth, frameHeight, xMult, yMult, glInternalFormat, glFormat, glType, mipmap, bilinearMin, bilinearMag, anisotropy);
			// If the name was already registered, the old texture is destroyed. Its removeTexture
			// call deletes the entry under that shared name, which now holds the new texture, so
			// put runs again to restore it.
			Tex old = put(tex);
			if (old != null){
				System.err.println();
				System.err.println(new StringBuilder("Warning: Texture ").append(old.name).append(" was replaced without being destroyed first! Attempting to destroy it.").toString());
				old.destroy(EGL.getEGL(GLContext.getCurrentGL()));
				put(tex);
			}
			return tex;
		} catch (IOException exc){
			System.err.println();
			System.err.println(new StringBuilder("Loading texture ").append(simpleName).append(" failed miserably").toString());
			exc.printStackTrace();
		}
		return null;
	}
	
	public static int getNumLoaderThreads(){
		return numLoaderThreads.get();
	}
	/**
	 * Blocks until no loader is running. The count is checked again while holding the monitor, and
	 * loaders notify while holding it, so a notify cannot fall between the check and the wait. An
	 * interrupt is logged and the wait resumes.
	 */
	public static void waitForLoaderThreads(){
		while (numLoaderThreads.get()>0){
			synchronized(numLoaderThreads){
				if (numLoaderThreads.get() == 0)
					break;
				try {
					numLoaderThreads.wait();
				} catch (InterruptedException e){
					System.err.println("Unexpected interrupt in audio system");
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Loads the textures on a new thread. The listener is called on that thread once loading is done.
	 * @param dir
	 * @param l
	 * @param forcePOTS
	 */
	public static void loadDirAsync(final File dir, final TexLoadDirListener l, final boolean forcePOTS){
		// The count rises before the directory check, and every path below lowers it again.
		int numLoaders = numLoaderThreads.incrementAndGet();
		System.out.println(new StringBuilder("Load texture dir asynchronous: ").append(dir).append(" ... # loader threads is now: ").append(numLoaders).append("... ").toString());
		if (dir.isDirectory()){
			Thread t = new Thread(){
				@Override
				public void run(){
					try {
						ArrayList<Tex> textures = loadDir(dir, forcePOTS);
						// The listener runs on the loader thread and may be null.
						if (l != null)
							l.texturesLoaded(textures);
					} finally {
						int numLoaders = numLoaderThreads.decrementAndGet();
						System.out.println(new StringBuilder("Texture dir loading complete: ").append(dir).append(" # loader threads is now: ").append(numLoaders).toString());
						synchronized(numLoaderThreads){
							numLoaderThreads.notifyAll();
						}
					}
				}
			};
			t.start();
		} else {
			// Undoes the increment and wakes waiters, since no thread was started.
			System.err.println(new StringBuilder(dir+"").append(" is not a directory!").toString());
			numLoaderThreads.decrementAndGet();
			synchronized(numLoaderThreads){
				numLoaderThreads.notifyAll();
			}
		}
	}
	/**
	 * Adds the new texture's estimate to the running total and returns any texture previously
	 * registered under the same name, or null.
	 */
	public static Tex put(Tex tex){
		synchronized(textures){
			approxMemoryUsage += tex.getApproxMemoryUsage();
			return textures.put(tex.name, tex);
		}
	}
	
	/**
	 * For a missing name, prints a Throwable's stack trace to show the caller without throwing,
	 * then returns null.
	 */
	public static Tex tex(String textureName){
		Tex t = textures.get(textureName);
		if (t == null)
			new Throwable(new StringBuilder("Warning: Texture ").append(textureName).append(" not found!").toString()).printStackTrace();
		return t;
	}
	
	public static boolean texExists(String textureName){
		return textures.containsKey(textureName);
	}
	
	/**
	 * The estimate is subtracted only when an entry under that name existed.
	 */
	protected static void removeTexture(Tex tex){
		if (textures.remove(tex.name) != null)
			approxMemoryUsage -= tex.getApproxMemoryUsage();
	}
	
	public static long getApproxMemoryUsage(){
		return approxMemoryUsage;
	}
	/**
	 * Tex.tex uploads all of a texture's frames on its first call, so requesting frame 0 fully
	 * uploads every registered texture.
	 */
	public static void forceInitialization(EGL<?> egl){
		for (final Tex t:textures.values()){
			t.tex(egl, 0);
		}
	}
}
