/*
 * Short version of the indexed model: at end, list-built vertices are packed into a short array of
 * vertex count times stride, while prepacked data is left as set.
 */
package owg.util.opengl.models;

import java.nio.ShortBuffer;
import java.util.ArrayList;

public abstract class HPRS extends HPRA<VertexS> {
    short[] vData;

    public HPRS(final String name, final int faceMode, final byte nVertexComps, final boolean useNormal,
            final byte nColorComps, final byte nTexCoords, final byte nTexCoords2) {
        super(name, faceMode, nVertexComps, useNormal, nColorComps, nTexCoords, nTexCoords2);
    }

    @Override
    protected void compileVDataFromList(ArrayList<VertexS> vertices) {
        // Skipped for prepacked or shared data. One wrapped buffer is handed to every vertex, so
        // the put calls fill vData in list order; with stride 6 and 4 vertices the array holds 24
        // shorts.
        if (this.vBuildMode == BUILD_ARRAYLIST) {
            final int totalNumVerts = vertices.size();
            this.vData = new short[totalNumVerts * this.vertexStride];
            final ShortBuffer vBuf = ShortBuffer.wrap(this.vData);
            for (int i = 0; i < totalNumVerts; i++) {
                final VertexS v = vertices.get(i);
                v.put(vBuf, this.numVertexComponents, this.useNormal, this.numColorComponents,
                        this.numTexCoordComponents, this.numTexCoordComponents2);
            }
        }
        vertices = null;
    }

    public final short[] getVData() {
        return this.vData;
    }

    /**
     * Expects stride shorts per vertex; a later addVertex switches back to list data.
     */
    public final void setPrepackedVData(final short[] data) {
        if (this.vBuildMode == BUILD_COMPLETED)
            throw new RuntimeException("Cannot set vData because the model has already been built!");
        this.vBuildMode = BUILD_PREPACKED;
        this.vData = data;
    }
}
