/*
 * Float version of the indexed model: at end, list-built vertices are packed into a float array of
 * vertex count times stride, while prepacked data is left as set.
 */
package owg.util.opengl.models;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public abstract class HPRF extends HPRA<VertexFloat> {
    float[] vData;

    public HPRF(final String name, final int faceMode, final byte nVertexComps, final boolean useNormal,
            final byte nColorComps, final byte nTexCoords, final byte nTexCoords2) {
        super(name, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
    }

    @Override
    protected void compileVDataFromList(final ArrayList<VertexFloat> vertices) {
        if (this.vBuildMode == BUILD_ARRAYLIST) {
            // Skipped for prepacked or shared data. One wrapped buffer is handed to every vertex,
            // so the put calls fill vData in list order; with stride 8 and 3 vertices the array
            // holds 24 floats.
            final int totalNumVerts = vertices.size();
            this.vData = new float[totalNumVerts * this.vertexStride];
            final FloatBuffer vBuf = FloatBuffer.wrap(this.vData);
            for (int i = 0; i < totalNumVerts; i++) {
                final VertexFloat v = vertices.get(i);
                v.put(vBuf, this.numVertexComponents, this.useNormal, this.numColorComponents,
                        this.numTexCoordComponents, this.numTexCoordComponents2);
            }
        }
    }

    public final float[] getVData() {
        return this.vData;
    }

    /**
     * Expects stride floats per vertex; a later addVertex switches back to list data.
     */
    public final void setPrepackedVData(final float[] data) {
        if (this.vBuildMode == BUILD_COMPLETED)
            throw new RuntimeException("Cannot set vData because the model has already been built!");
        this.vBuildMode = BUILD_PREPACKED;
        this.vData = data;
    }
}
