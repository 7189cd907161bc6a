package owg.util.opengl.models;

import owg.util.euclidian.VXD;
import owg.util.euclidian.VXF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLRenderable;

/**
 * Common interface for indexed vertex models.
 */
public interface HPRI extends GLRenderable {

    /**
     * Supplies the final index array directly, in place of indices added one at a time.
     */
    public abstract void setPrepackedIData(int[] data);

    /** Sets the maximum number indices to render (-1 means render all). */
    public abstract void setRenderLimit(int limit);

    /**
     * Creates a new sequence with the specified Face Mode using the specified index
     * to determine the end-location of the previous sequence.
     * 
     * @param terminatingIndex the end index (exclusive) of the previous sequence
     * @param newFaceMode      the new current mode
     */
    public abstract void addSequence(int terminatingIndex, int newFaceMode);

    /**
     * Similar to <code>glBegin(GL.GL_TRIANGLES); addVertex(...); .... end();</code>
     */
    public abstract void triangle(boolean reverse);

    /**
     * Adds indices as given. Each must refer to an existing vertex by the time the model is drawn.
     */
    public abstract void triangle(int i1, int i2, int i3);

    /**
     * Similar to <code>glBegin(GL.GL_QUADS); addVertex(...); .... end();</code> Or,
     * if the current face mode is GL.GL_TRIANGLES, adds the quad as two
     * triangles.
     */
    public abstract void quad(boolean reverse);

    /**
     * Vertex order and triangle splitting depend on the current face mode, as in quad(boolean).
     */
    public abstract void quad(int i1, int i2, int i3, int i4);

    public abstract void addIndex(int nextIndex);

    /**
     * Counts vertices still pending in the list.
     */
    public abstract int getVListSize();

    public abstract int getIListSize();

    /**
     * Marks vertex data as changed so the next render copies it again.
     */
    public abstract void requestVUpdate();

    public abstract void addSequence(int newFaceMode);

    public abstract void end(EGL<?> egl);

    public abstract int[] getIData();

    /**
     * Exclusive end index of each sequence, one per face mode once the model is built.
     */
    public abstract int[] getFaceModeEndIndices();

    public abstract int[] getFaceModes();

    @Override
    public abstract void render();

    @Override
    public abstract void dispose(EGL<?> egl);

    public abstract void render(VXD center, double scale);

    public abstract void render(VXD center, double xScale, double yScale, double zScale);

    public abstract void render(VXF center, float scale);

    public abstract void render(VXF center, float xScale, float yScale, float zScale);

    public abstract int getVStride();

    public abstract int getVertexPointer();

    public abstract int getNormalPointer();

    public abstract int getColorPointer();

    public abstract int getTexCoordPointer();

    public abstract String getName();

}
