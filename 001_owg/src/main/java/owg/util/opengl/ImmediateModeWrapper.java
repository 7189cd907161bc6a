package owg.util.opengl;

import com.jogamp.opengl.GL;

/**
 * GL1-style immediate mode drawing (glBegin, glVertex, glEnd) built on EGL models.
 * Implementations supply the abstract core; the other forms are defaults over it.
 */
public interface ImmediateModeWrapper<GLT extends GL> {
	/**
	 * Start a new model.
	 * @param retainModel If true, the model is kept (and returned) instead of being drawn and disposed at glEnd
	 * @param faceMode The GL primitive mode of the first sequence
	 */
	GLRenderable glBegin(boolean retainModel, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords);

	/**
	 * Sets the normal used by every vertex added after this call.
	 */
	void glNormal3f(float x, float y, float z);

	void glColor4f(float r, float g, float b, float a);

	void glTexCoord4f(float s, float t, float r, float q);

	/** Add a vertex with the current normal, color and texture coordinate. */
	void glVertex3f(float x, float y, float z);

	/** Start a new primitive sequence with the given mode. */
	void next(int mode);

	/**
	 * Ends the model; unless retainModel was set in glBegin, it is drawn and disposed.
	 */
	void glEnd();

	default void glNormal3d(double x, double y, double z) {
		// The double forms narrow each value to float.
		glNormal3f((float) x, (float) y, (float) z);
	}

	default void glColor(ColorF color) {
		// All four components, alpha included, become the current colour.
		glColor4f(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	default void glColor3f(float r, float g, float b) {
		// Alpha defaults to 1.
		glColor4f(r, g, b, 1);
	}

	default void glColor4d(double r, double g, double b, double a) {
		glColor4f((float) r, (float) g, (float) b, (float) a);
	}

	default void glTexCoord2f(float s, float t) {
		// Unused texture components default to r = 0 and q = 1.
		glTexCoord4f(s, t, 0, 1);
	}

	default void glTexCoord2d(double s, double t) {
		glTexCoord4f((float) s, (float) t, 0, 1);
	}

	default void glVertex2f(float x, float y) {
		// z defaults to 0.
		glVertex3f(x, y, 0);
	}

	default void glVertex2d(double x, double y) {
		glVertex3f((float) x, (float) y, 0);
	}

	default void glVertex3d(double x, double y, double z) {
		glVertex3f((float) x, (float) y, (float) z);
	}

	default void glVertex2fv(float[] v, int off) {
		// Reads v[off] and v[off+1] only.
		glVertex3f(v[off], v[off + 1], 0);
	}

	default void glVertex3fv(float[] v, int off) {
		glVertex3f(v[off], v[off + 1], v[off + 2]);
	}
}
