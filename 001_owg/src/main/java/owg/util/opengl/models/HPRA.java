/*
 * Base for indexed vertex models that are built in two phases and then drawn. Before end, vertices
 * go into a list (or a packed array is set directly), and indices are appended by triangle, quad
 * or addIndex. Meanwhile, addSequence splits the index stream into runs that each use one OpenGL
 * face mode. end packs the indices into iData, closes the last run, has the subclass pack vertex
 * data and build its draw buffers, and then locks both build modes. The render overloads wrap the
 * subclass render in a pushed, translated and scaled modelview matrix.
 */
package owg.util.opengl.models;

import com.jogamp.opengl.GL;

import java.nio.IntBuffer;
import java.util.ArrayList;

import owg.util.euclidian.VXD;
import owg.util.euclidian.VXF;
import owg.util.opengl.EGL;

public abstract class HPRA<VertexType> implements HPRI {
    /**
     * Build modes for vertex and index data: ARRAYLIST packs from the lists at end, PREPACKED uses
     * an array set directly, SHARED_BUFFER uses data taken from another model, and COMPLETED
     * blocks further changes after end.
     */
    protected static final byte BUILD_ARRAYLIST = 1, BUILD_PREPACKED = 2, BUILD_SHARED_BUFFER = 3, BUILD_COMPLETED = 4;

    /**
     * Synchronized user count for one integer handle: the count starts at one user, obj starts at
     * -1 and outdated starts true. increment and decrementAndGet return the count after the
     * change, so the first decrementAndGet turns 1 into 0.
     */
    static class SharedObject {
        public int obj;
        private int numUsers = 1;
        public boolean outdated = true;

        SharedObject() {
            this.obj = -1;
        }

        public synchronized int increment() {
            this.numUsers++;
            return this.numUsers;
        }

        public synchronized int decrementAndGet() {
            this.numUsers--;
            return this.numUsers;
        }
    }

    /**
     * Set only by end; render and getGL dereference it, so they require end to have run first.
     */
    public EGL<?> egl;
    /**
     * Holds collected vertices until end packs them; end then sets it to null, so vertices cannot
     * be added afterwards.
     */
    private ArrayList<VertexType> vertices;

    private ArrayList<Integer> indices;

    protected int renderLimit = -1;

    protected final String name;

    public final byte numVertexComponents;

    public final boolean useNormal;
    public final byte numColorComponents;
    public final byte numTexCoordComponents;
    public final byte numTexCoordComponents2;

    /**
     * Offsets and stride are counted in components, not bytes, within one interleaved vertex
     * record; subclasses multiply by the element size where OpenGL needs bytes.
     */
    public final int vertexStride, vertexPointer, normalPointer, colorPointer, texCoordPointer, texCoordPointer2;

    /**
     * Packed index data: filled from the index list by end, set directly by setPrepackedIData, or
     * taken from another model.
     */
    int[] iData;

    byte vBuildMode, iBuildMode;

    /**
     * Starts one sequence with faceMode and lays out the vertex record in this order: position,
     * normal (3 components when used), color, texcoord, texcoord2. For example, 3 position
     * components, a normal, 4 color and 2 texcoord components with no second set give pointers 0,
     * 3, 6, 10, 12 and stride 12. normalPointer is set even without normals, and then it equals
     * colorPointer.
     */
    public HPRA(final String name, final int faceMode, final byte nVertexComps, final boolean useNormal,
            final byte nColorComps, final byte nTexCoords, final byte nTexCoords2) {
        this.name = name;
        this.numVertexComponents = nVertexComps;
        this.useNormal = useNormal;
        this.numColorComponents = nColorComps;
        this.numTexCoordComponents = nTexCoords;
        this.numTexCoordComponents2 = nTexCoords2;

        this.faceModes = new ArrayList<>();
        this.faceModeEndIndices = new ArrayList<>();
        this.faceModes.add(faceMode);

        this.vertices = new ArrayList<>();
        this.vBuildMode = BUILD_ARRAYLIST;

        this.indices = new ArrayList<>();
        this.iBuildMode = BUILD_ARRAYLIST;

        this.vertexPointer = 0;
        int vertexStride = nVertexComps;
        this.normalPointer = vertexStride;
        if (useNormal) {
            vertexStride += 3;
        }
        this.colorPointer = vertexStride;
        vertexStride += this.numColorComponents;
        this.texCoordPointer = vertexStride;
        vertexStride += this.numTexCoordComponents;
        this.texCoordPointer2 = vertexStride;
        vertexStride += this.numTexCoordComponents2;
        this.vertexStride = vertexStride;
    }

    /**
     * Appends a vertex to the end of the internal vertex ArrayList.
     */
    public final void addVertex(final VertexType v) {
        assert this.vBuildMode != BUILD_COMPLETED : "Cannot add vertices to HPRF after it has been built!";
        // Whichever of addVertex and setPrepackedVData runs last decides where vertex data comes
        // from at end.
        this.vBuildMode = BUILD_ARRAYLIST;
        this.vertices.add(v);
    }

    /**
     * Similar to <code>glBegin(GL.GL_TRIANGLES); addVertex(...); .... end();</code>
     */
    @Override
    public final void triangle(final boolean reverse) {
        assert this.iBuildMode != BUILD_COMPLETED : "Cannot add indices to HPRF after it has been built!";
        this.iBuildMode = BUILD_ARRAYLIST;
        // Uses the three most recently added vertices, so at least three must exist; with six
        // vertices this adds 3, 4, 5, or 5, 4, 3 when reversed.
        final int index = this.vertices.size();
        if (reverse) {
            this.indices.add(index - 1);
            this.indices.add(index - 2);
            this.indices.add(index - 3);
        } else {
            this.indices.add(index - 3);
            this.indices.add(index - 2);
            this.indices.add(index - 1);
        }
    }

    @Override
    public final void triangle(final int i1, final int i2, final int i3) {
        assert this.iBuildMode != BUILD_COMPLETED : "Cannot add indices to HPRF after it has been built!";
        this.iBuildMode = BUILD_ARRAYLIST;
        this.indices.add(i1);
        this.indices.add(i2);
        this.indices.add(i3);
    }

    /**
     * Similar to <code>glBegin(GL.GL_QUADS); addVertex(...); .... end();</code> Or,
     * if the current face mode is GL.GL_TRIANGLES, adds the quad as two
     * triangles.
     */
    @Override
    public final void quad(final boolean reverse) {
        assert this.iBuildMode != BUILD_COMPLETED : "Cannot add indices to HPRF after it has been built!";
        this.iBuildMode = BUILD_ARRAYLIST;
        // Uses the four most recently added vertices.
        final int index = this.vertices.size();
        if (reverse) {
            // The current face mode is the last one opened, found at faceModeEndIndices.size()
            // because end indices lag modes by one until end. Reversed with four vertices,
            // triangles mode adds 2, 1, 0 and 1, 2, 3, and any other mode adds 1, 0, 3, 2.
            if (this.faceModes.get(this.faceModeEndIndices.size()) == GL.GL_TRIANGLES) {
                this.indices.add(index - 2);
                this.indices.add(index - 3);
                this.indices.add(index - 4);
                // ----------------------------------
                this.indices.add(index - 3);
                this.indices.add(index - 2);
                this.indices.add(index - 1);
            } else {
                this.indices.add(index - 3);
                this.indices.add(index - 4);
                this.indices.add(index - 1);
                this.indices.add(index - 2);
            }
        } else {
            // Not reversed, four vertices in triangles mode give 0, 1, 2 and 3, 2, 1; in any other
            // mode they give 0, 1, 2, 3.
            if (this.faceModes.get(this.faceModeEndIndices.size()) == GL.GL_TRIANGLES) {
                this.indices.add(index - 4);
                this.indices.add(index - 3);
                this.indices.add(index - 2);
                // ----------------------------------
                this.indices.add(index - 1);
                this.indices.add(index - 2);
                this.indices.add(index - 3);
            } else {
                this.indices.add(index - 4);
                this.indices.add(index - 3);
                this.indices.add(index - 2);
                this.indices.add(index - 1);
            }
        }
    }

    @Override
    public final void quad(final int i1, final int i2, final int i3, final int i4) {
        assert this.iBuildMode != BUILD_COMPLETED : "Cannot add indices to HPRF after it has been built!";
        this.iBuildMode = BUILD_ARRAYLIST;
        // In triangles mode the quad becomes i2, i3, i4 and i3, i2, i1, which share the edge
        // between i2 and i3; in other modes the four indices are added in order.
        if (this.faceModes.get(this.faceModeEndIndices.size()) == GL.GL_TRIANGLES) {
            this.indices.add(i2);
            this.indices.add(i3);
            this.indices.add(i4);
            // ----------------------------------
            this.indices.add(i3);
            this.indices.add(i2);
            this.indices.add(i1);
        } else {
            this.indices.add(i1);
            this.indices.add(i2);
            this.indices.add(i3);
            this.indices.add(i4);
        }
    }

    @Override
    public final void addIndex(final int index) {
        assert this.iBuildMode != BUILD_COMPLETED : "Cannot add indices to HPRF after it has been built!";
        this.iBuildMode = BUILD_ARRAYLIST;
        this.indices.add(index);
    }

    @Override
    public final int getVListSize() {
        return this.vertices.size();
    }

    @Override
    public final int getIListSize() {
        return this.indices.size();
    }

    @Override
    public final void addSequence(final int newFaceMode) {
        // Closes the open run at the current index count, so the new mode applies to indices added
        // from now on.
        if (!this.faceModes.isEmpty()) {
            this.faceModeEndIndices.add(this.indices.size());
        }
        this.faceModes.add(newFaceMode);
    }

    @Override
    public final void addSequence(final int terminatingIndex, final int newFaceMode) {
        // The caller chooses where the previous run ends, as an index count, instead of using the
        // current list size.
        this.faceModes.add(newFaceMode);
        this.faceModeEndIndices.add(terminatingIndex);
    }

    @Override
    public final void end(final EGL<?> egl) {
        assert this.vBuildMode != BUILD_COMPLETED && this.iBuildMode != BUILD_COMPLETED : "Cannot build HPRF twice: "
                + this.vBuildMode + ", " + this.iBuildMode;
        this.egl = egl;
        // Called while the vertex list still exists and before the build modes change, so the
        // subclass can tell whether to pack from the list.
        this.compileVDataFromList(this.vertices);
        this.vertices = null; // release memory
        // Only list-built indices are copied. Prepacked or shared iData is kept, and its length
        // closes the last run. Either way, faceModeEndIndices ends up as long as faceModes.
        if (this.iBuildMode == BUILD_ARRAYLIST) {
            this.faceModeEndIndices.add(this.indices.size());
            final int totalNumInds = this.indices.size();
            this.iData = new int[totalNumInds];
            // The wrapper writes each unboxed index straight into iData in list order.
            final IntBuffer iBuf = IntBuffer.wrap(this.iData);
            for (int i = 0; i < totalNumInds; i++) {
                iBuf.put(this.indices.get(i));
            }
            iBuf.rewind();
        } else {
            this.faceModeEndIndices.add(this.iData.length);
        }
        this.indices = null; // release memory
        // endImpl still sees the build modes from before completion, so subclasses can tell list,
        // prepacked and shared data apart.
        this.endImpl();
        this.iBuildMode = BUILD_COMPLETED;
        this.vBuildMode = BUILD_COMPLETED;
    }

    protected abstract void compileVDataFromList(ArrayList<VertexType> vertices);

    protected abstract void endImpl();

    public abstract void requestIUpdate();

    protected ArrayList<Integer> faceModes;
    protected ArrayList<Integer> faceModeEndIndices;

    @Override
    public final int[] getIData() {
        return this.iData;
    }

    @Override
    public final int[] getFaceModeEndIndices() {
        // Returns a new unboxed copy on each call, so changing the result does not affect the
        // model.
        final Integer[] src = this.faceModeEndIndices.toArray(new Integer[this.faceModeEndIndices.size()]);
        final int[] dest = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[i];
        }
        return dest;
    }

    @Override
    public final int[] getFaceModes() {
        final Integer[] src = this.faceModes.toArray(new Integer[this.faceModes.size()]);
        final int[] dest = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[i];
        }
        return dest;
    }

    @Override
    public final void setPrepackedIData(final int[] data) {
        // Unlike the assertions elsewhere, this check throws even with assertions disabled.
        // Afterwards end keeps the data as given and uses its full length to end the last run.
        if (this.iBuildMode == BUILD_COMPLETED)
            throw new RuntimeException("Cannot set iData because it is already defined for this VA!");
        this.iBuildMode = BUILD_PREPACKED;
        this.iData = data;
    }

    /** Sets the maximum number indices to render (-1 means render all). */
    @Override
    public void setRenderLimit(final int limit) {
        this.renderLimit = limit;
    }

    @Override
    public final String toString() {
        return this.getName();
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void render(final VXD center, final double scale) {
        // Push and pop bracket the transform so the translation and scale apply only to this draw;
        // doubles are narrowed to float.
        this.egl.modelviewMatrix().push();
        this.egl.modelviewMatrix().translatef((float) center.x(), (float) center.y(), (float) center.z());
        this.egl.modelviewMatrix().scalef((float) scale, (float) scale, (float) scale);
        this.render();
        this.egl.modelviewMatrix().pop();
    }

    @Override
    public final void render(final VXD center, final double xScale, final double yScale, final double zScale) {
        this.egl.modelviewMatrix().push();
        this.egl.modelviewMatrix().translatef((float) center.x(), (float) center.y(), (float) center.z());
        this.egl.modelviewMatrix().scalef((float) xScale, (float) yScale, (float) zScale);
        this.render();
        this.egl.modelviewMatrix().pop();
    }

    @Override
    public final void render(final VXF center, final float scale) {
        this.egl.modelviewMatrix().push();
        this.egl.modelviewMatrix().translatef(center.x(), center.y(), center.z());
        this.egl.modelviewMatrix().scalef(scale, scale, scale);
        this.render();
        this.egl.modelviewMatrix().pop();
    }

    @Override
    public final void render(final VXF center, final float xScale, final float yScale, final float zScale) {
        this.egl.modelviewMatrix().push();
        this.egl.modelviewMatrix().translatef(center.x(), center.y(), center.z());
        this.egl.modelviewMatrix().scalef(xScale, yScale, zScale);
        this.render();
        this.egl.modelviewMatrix().pop();
    }

    @Override
    public final int getVStride() {
        return this.vertexStride;
    }

    @Override
    public final int getVertexPointer() {
        return this.vertexPointer;
    }

    @Override
    public final int getNormalPointer() {
        return this.normalPointer;
    }

    @Override
    public final int getColorPointer() {
        return this.colorPointer;
    }

    @Override
    public final int getTexCoordPointer() {
        return this.texCoordPointer;
    }

    public final int getTexCoordPointer2() {
        return this.texCoordPointer2;
    }

    protected GL getGL() {
        return this.egl.getGL();
    }
}
