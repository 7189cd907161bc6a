/*
 * Stores a texture name together with two separate pairs of sizes, textureWidth/textureHeight and
 * width/height, and hands each back unchanged; nothing is checked or computed.
 */
package owg.lgm.core;

/**
 * A {@link Texture} over a single OpenGL texture name, used for every frame.
 */
public class SimpleTexture implements Texture {
	private final int texture;
	private final int textureWidth;
	private final int textureHeight;
	private final int width;
	private final int height;

	public SimpleTexture(int texture, int textureWidth, int textureHeight, int width, int height) {
		this.texture = texture;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getTexture(int index) {
		// The index is ignored, so any index, even a negative or out-of-range one, yields this
		// same name.
		return texture;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getTextureWidth() {
		return textureWidth;
	}

	@Override
	public int getTextureHeight() {
		return textureHeight;
	}
}
