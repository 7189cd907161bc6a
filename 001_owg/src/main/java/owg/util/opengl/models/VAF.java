/*
 * Draws float models with fixed-function client-side vertex arrays. endImpl turns vData and iData
 * into buffers through egl.asBuffer and makes one view per attribute. render refreshes those
 * buffers from the arrays when an update was requested, sets the pointers and enables the client
 * states. It then draws each face-mode run with glDrawElements up to renderLimit and disables the
 * states again. end must run before render, since it creates the buffers.
 */
package owg.util.opengl.models;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import owg.util.opengl.EGL;

public class VAF extends HPRF {
    /**
     * vBuf holds the whole vertex array; the other float buffers are views of it positioned at
     * each attribute offset, and stay null when that attribute is unused.
     */
    FloatBuffer vBuf, cBuf, nBuf, tcBuf, tc2Buf;
    IntBuffer iBuf;

    /**
     * Set by requestVUpdate and requestIUpdate; render then copies the arrays into the buffers
     * once and clears the flag.
     */
    private boolean vOutdated;
    private boolean iOutdated;

    /**
     * creates this VA using the same vertex and index data as dataSrc
     */
    public VAF(final VAF dataSrc, final int faceMode, final String name) {
        // Shares, not copies, the source's arrays and buffers. The SHARED_BUFFER modes make
        // endImpl reuse them, and end then draws all of the source's indices as one run in
        // faceMode.
        super(name, faceMode, dataSrc.numVertexComponents, dataSrc.useNormal, dataSrc.numColorComponents,
                dataSrc.numTexCoordComponents, dataSrc.numTexCoordComponents2);
        this.vData = dataSrc.vData;
        this.vBuf = dataSrc.vBuf;
        this.iData = dataSrc.iData;
        this.iBuf = dataSrc.iBuf;
        this.iBuildMode = BUILD_SHARED_BUFFER;
        this.nBuf = dataSrc.nBuf;
        this.cBuf = dataSrc.cBuf;
        this.tcBuf = dataSrc.tcBuf;
        this.tc2Buf = dataSrc.tc2Buf;
        this.vBuildMode = BUILD_SHARED_BUFFER;
        this.vOutdated = false;
        this.iOutdated = false;
    }

    public VAF(final String name, final int faceMode, final int nVertexComps, final boolean useNormal,
            final int nColorComps, final int nTexCoords, final int nTexCoords2) {
        super(name, faceMode, (byte) nVertexComps, useNormal, (byte) nColorComps, (byte) nTexCoords,
                (byte) nTexCoords2);
    }

    public VAF(final int faceMode, final boolean useNormal, final boolean useColor, final boolean useAlpha,
            final boolean useTexCoord, final boolean use3DTexCoord, final boolean useTexCoord2,
            final boolean use3DTexCoord2, final String name) {
        // Position always has 3 components. Color uses 4 with alpha or 3 without, and each texture
        // set uses 3 when 3D, 2 otherwise, or 0 when off.
        this(name, faceMode, 3, useNormal, useColor ? (useAlpha ? 4 : 3) : 0, useTexCoord ? (use3DTexCoord ? 3 : 2) : 0,
                useTexCoord2 ? (use3DTexCoord2 ? 3 : 2) : 0);
    }

    @Override
    public void requestVUpdate() {
        this.vOutdated = true;
    }

    @Override
    public void requestIUpdate() {
        this.iOutdated = true;
    }

    @Override
    protected void endImpl() {
        // Buffers are created only for list-built or prepacked data; shared models keep the ones
        // taken from dataSrc.
        if (this.vBuildMode == BUILD_ARRAYLIST || this.vBuildMode == BUILD_PREPACKED) {
            this.vBuf = this.egl.asBuffer(this.vData);
            // Each duplicate shares vBuf's contents but has its own position, set to the
            // attribute's offset in floats, so each pointer call starts at that attribute of
            // vertex zero. An empty array gets no views.
            if (this.vBuf.capacity() > 0) {
                if (this.useNormal) {
                    this.nBuf = this.vBuf.duplicate();
                    this.nBuf.position(this.normalPointer);
                }
                if (this.numColorComponents > 0) {
                    this.cBuf = this.vBuf.duplicate();
                    this.cBuf.position(this.colorPointer);
                }
                if (this.numTexCoordComponents > 0) {
                    this.tcBuf = this.vBuf.duplicate();
                    this.tcBuf.position(this.texCoordPointer);
                }
                if (this.numTexCoordComponents2 > 0) {
                    this.tc2Buf = this.vBuf.duplicate();
                    this.tc2Buf.position(this.texCoordPointer2);
                }
            }
        }
        if (this.iBuildMode == BUILD_ARRAYLIST || this.iBuildMode == BUILD_PREPACKED) {
            this.iBuf = this.egl.asBuffer(this.iData);
        }
        // Freshly made buffers already match the arrays, so no update is pending.
        this.vOutdated = false;
        this.iOutdated = false;
    }

    @Override
    public void render() {
        if (this.vBuf.capacity() == 0)
            return;
        final GL2 gl = (GL2) this.getGL();

        // put copies the whole array and leaves the position at its end, so rewind returns it to
        // the first vertex before the pointer is set.
        if (this.vOutdated) {
            this.vBuf.put(this.vData);
            this.vBuf.rewind();
            this.vOutdated = false;
        }

        if (this.iOutdated) {
            this.iBuf.put(this.iData);
            this.iBuf.rewind();
            this.iOutdated = false;
        }
        // Stride is given in bytes, 4 per float, so a stride of 12 components is 48 bytes.
        gl.glVertexPointer(this.numVertexComponents, GL2.GL_FLOAT, this.vertexStride * 4, this.vBuf);
        if (this.useNormal) {
            gl.glNormalPointer(GL2.GL_FLOAT, this.vertexStride * 4, this.nBuf);
        }
        if (this.numColorComponents > 0) {
            gl.glColorPointer(this.numColorComponents, GL2.GL_FLOAT, this.vertexStride * 4, this.cBuf);
        }
        if (this.numTexCoordComponents > 0) {
            gl.glTexCoordPointer(this.numTexCoordComponents, GL2.GL_FLOAT, this.vertexStride * 4, this.tcBuf);
        }
        if (this.numTexCoordComponents2 > 0) {
            // Switching the client texture to unit 1 makes the second set's pointer and enable
            // apply there, and switching back keeps later texcoord calls on unit 0.
            gl.glClientActiveTexture(GL2.GL_TEXTURE1);
            gl.glTexCoordPointer(this.numTexCoordComponents2, GL2.GL_FLOAT, this.vertexStride * 4, this.tc2Buf);
            gl.glClientActiveTexture(GL2.GL_TEXTURE0);
        }
        gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        if (this.useNormal) {
            gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
        }
        if (this.numColorComponents > 0) {
            gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
        }
        if (this.numTexCoordComponents > 0) {
            gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        }
        if (this.numTexCoordComponents2 > 0) {
            gl.glClientActiveTexture(GL2.GL_TEXTURE1);
            gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
            gl.glClientActiveTexture(GL2.GL_TEXTURE0);
        }

        int currentFaceMode;
        int start, end = 0, length;
        // Each run draws indices from the previous end to its own end, and the buffer position
        // picks the first index. For example, ends 6 and 10 with renderLimit 8 draw 6 and then 2
        // indices; with limit 6 the second run is skipped.
        for (int i = 0; i < this.faceModeEndIndices.size(); i++) {
            currentFaceMode = this.faceModes.get(i);
            start = end;
            end = this.faceModeEndIndices.get(i);
            if (this.renderLimit != -1) {
                if (start >= this.renderLimit)
                    break;
                end = Math.min(end, this.renderLimit);
            }
            length = end - start;
            this.iBuf.position(start);
            gl.glDrawElements(currentFaceMode, length, GL2.GL_UNSIGNED_INT, this.iBuf);
        }
        // Leaves the index buffer at zero for the next update or draw.
        this.iBuf.rewind();
        gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
        if (this.useNormal) {
            gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
        }
        if (this.numColorComponents > 0) {
            gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
        }
        if (this.numTexCoordComponents > 0) {
            gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        }
        if (this.numTexCoordComponents2 > 0) {
            gl.glClientActiveTexture(GL2.GL_TEXTURE1);
            gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
            gl.glClientActiveTexture(GL2.GL_TEXTURE0);
        }
    }

    @Override
    public void dispose(final EGL<?> egl) {
        // Only drops references; nothing is released through the egl argument.
        this.vBuf = null;
        this.iBuf = null;
    }
}
