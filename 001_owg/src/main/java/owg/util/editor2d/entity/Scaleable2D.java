package owg.util.editor2d.entity;

/**
 * Implemented for an Object which has x and y scale amounts.
 */
public interface Scaleable2D extends Placeable2D{
	/**
	 * Sets this Object's x and y scale amounts.
	 * 
	 * @param newXScale
	 *            The new x scale amount.
	 * @param newYScale
	 *            The new y scale amount.
	 * @param forced
	 *            Whether the change should be forced
	 */
	public void setScale(float newXScale, float newYScale, boolean forced);

	/**
	 * Same as setScale(x, y, false); a forced change needs the three-argument form.
	 */
	public default void setScale(float newXScale, float newYScale){
		setScale(newXScale, newYScale, false);
	}

	/**
	 * @return The x scale amount
	 */
	public float getXScale();

	/**
	 * @return The y scale amount
	 */
	public float getYScale();
}
