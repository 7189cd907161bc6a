package owg.util.opengl.models;

/**
 * The short model type that {@link owg.util.opengl.EGL3#genModelFrom(HPRS, int, String)} falls back to;
 * it draws from vertex arrays like {@link VAS}.
 */
public class DLS extends VAS {

	/** Creates this model using the same vertex and index data as dataSrc. */
	public DLS(DLS dataSrc, int faceMode, String name) {
		// This class declares no state of its own; the model data is handled by VAS.
		super(dataSrc, faceMode, name);
	}
}
