package owg.util.opengl;

import com.jogamp.opengl.GL;

import owg.util.euclidian.VXD;

/**
 * A batch of line segments (GL_LINES) with a colour per vertex. Vertices are put in pairs; render draws them all.
 */
public class LineBuffer extends DynamicBatcher {

	public LineBuffer() {
		// Seven floats per vertex, matching put: three for position and four for colour, with no
		// normal or texture coordinate.
		super((byte) 3, false, (byte) 4, (byte) 0, (byte) 0, 64);
		faceMode = GL.GL_LINES;
	}

	public void put(VXD v, float[] rgba) {
		put(v.x(), v.y(), v.z(), rgba);
	}

	public void put(double x, double y, float[] rgba) {
		put(x, y, 0, rgba);
	}

	private void put(double x, double y, double z, float[] rgba) {
		// The new vertex index is the number of vertices stored so far.
		iData.add(vData.length / vertexStride);
		vData.add((float) x);
		vData.add((float) y);
		vData.add((float) z);
		// Takes rgba[0] to rgba[3], so the array needs at least four values.
		vData.add(rgba, 0, 4);
		model = null;
	}
}
