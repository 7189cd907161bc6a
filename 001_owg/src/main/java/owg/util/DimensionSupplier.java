package owg.util;

/**
 * An object that can report its dimensions.
 * 
 */
public interface DimensionSupplier {
	/**
	 * Get the object's width.
	 * 
	 * @return The width of the object.
	 */
	public abstract int getWidth();
	
	/**
	 * Get the object's height.
	 * 
	 * @return The height of the object.
	 */
	public abstract int getHeight();
}
