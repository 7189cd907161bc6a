package owg.util.opengl.models;

/**
 * The float model type that {@link owg.util.opengl.EGL3#genModelFrom(HPRF, int, String)} falls back to;
 * it draws from vertex arrays like {@link VAF}.
 */
public class DLF extends VAF {

	/** Creates this model using the same vertex and index data as dataSrc. */
	public DLF(DLF dataSrc, int faceMode, String name) {
		// This class declares no state of its own; the model data is handled by VAF.
		super(dataSrc, faceMode, name);
	}
}
