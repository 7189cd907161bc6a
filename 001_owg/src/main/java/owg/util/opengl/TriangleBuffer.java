package owg.util.opengl;

import owg.util.euclidian.V3D;

/**
 * A batch of triangles with position, normal, colour and texture coordinate per vertex, rebuilt each frame:
 * every three vertices put form a triangle.
 */
public class TriangleBuffer extends DynamicBatcher {

	public void putVertex(V3D pos, V3D normal, ColorF color, float[] texCoord) {
		// Twelve floats per vertex (position 3, normal 3, colour 4, texture 2), which vertexStride
		// must match. The index is the number of vertices stored so far.
		iData.add(vData.length / vertexStride);
		vData.add((float) pos.x());
		vData.add((float) pos.y());
		vData.add((float) pos.z());
		vData.add((float) normal.x());
		vData.add((float) normal.y());
		vData.add((float) normal.z());
		vData.add(color.data, 0, 4);
		// Only s and t are taken from texCoord.
		vData.add(texCoord, 0, 2);
		model = null;
	}
}
