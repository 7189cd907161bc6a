/*
 * Records immediate-mode style calls into a fresh indexed model for each glBegin, taking the
 * normal, color and texture coordinate from the EGL's current state as each vertex is added, then
 * finishes the model on glEnd.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL3;

import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class GL3ImmediateModeWrapper implements ImmediateModeWrapper<GL3> {
	private static int callCounter = 0;
	private EGL3 egl;
	private HPRF model;
	private boolean retainModel;

	public GL3ImmediateModeWrapper(EGL3 egl) {
		this.egl = egl;
	}

	@Override
	public GLRenderable glBegin(boolean retainModel, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords) {
		// The static counter only gives each model a distinct debug name.
		model = egl.genModel("ImmediateMode"+(callCounter++), false, false, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, 0);
		this.retainModel = retainModel;
		return model;
	}

	@Override
	public void glNormal3f(float x, float y, float z) {
		egl.setNormal(x, y, z);
	}

	@Override
	public void glColor4f(float r, float g, float b, float a) {
		egl.setColor(r, g, b, a);
	}

	@Override
	public void glTexCoord4f(float s, float t, float r, float q) {
		egl.setTexCoord(s, t, r, q);
	}

	@Override
	public void glVertex3f(float x, float y, float z) {
		// Each vertex gets an index equal to the vertex count before it, so indices run 0, 1, 2 in
		// submission order; attributes must be set before the vertex call.
		model.addIndex(model.getVListSize());
		model.addVertex(new VertexF(
				new float[]{ x, y, z },
				egl.attribs.currentNormal.toFloat(),
				egl.getActiveColor().getFloat(),
				egl.attribs.currentTexCoord.clone(), null));
	}

	@Override
	public void next(int mode) {
		model.addSequence(mode);
	}

	@Override
	public void glEnd() { //Finish the model; render and dispose it unless it is retained
		model.end(egl);
		// A retained model is left to the caller, who received it from glBegin.
		if (!retainModel) {
			model.render();
			model.dispose(egl);
			model = null;
		}
	}
}
