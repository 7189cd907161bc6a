package owg.util.editor2d.entity;

/**
 * Implemented for an Object which has a rotation angle.
 */
public interface Rotateable2D extends Placeable2D{
	/**
	 * @return The angle amount, in degrees
	 */
	public float getAngle();

	/**
	 * Sets this Object's angle amount.
	 * 
	 * @param newAngle
	 *            The new angle amount, in degrees
	 * @param forced
	 *            Whether the change should be forced
	 */
	public void setAngle(float newAngle, boolean forced);

	/**
	 * Sets this Object's angle amount.
	 * 
	 * @param newAngle
	 *            The new angle amount, in degrees
	 */
	public default void setAngle(float newAngle){
		// Delegates with forced set to false, so this is always an ordinary, non-forced change.
		setAngle(newAngle, false);
	}

}
