package owg.util.opengl;

/**
 * A model or other object that can be drawn and disposed.
 */
public interface GLRenderable {
	/** Draw model. */
	public void render();
	/** Delete buffers, deallocate memory, etc. */
	public void dispose(EGL<?> egl);
}
