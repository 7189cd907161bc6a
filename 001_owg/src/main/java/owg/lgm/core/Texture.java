package owg.lgm.core;

/**
 * Provides access to OpenGL textures holding game images, along with their image and texture sizes.
 *
 * @see Sprite
 */
public interface Texture {
	/**
	 * Gets the OpenGL texture name for this texture at a particular frame.
	 *
	 * @param index
	 *            the frame number
	 * @return the OpenGL texture name
	 */
	public int getTexture(int index);

	/**
	 * Gets the width of the image.
	 *
	 * @return an integer, defined in pixels
	 */
	public int getWidth();

	/**
	 * Gets the height of the image.
	 *
	 * @return an integer, defined in pixels
	 */
	public int getHeight();

	/**
	 * Gets the width of the OpenGL texture.
	 *
	 * @return an integer, defined in pixels
	 */
	public int getTextureWidth();

	/**
	 * Gets the height of the OpenGL texture.
	 *
	 * @return an integer, defined in pixels
	 */
	public int getTextureHeight();
}
