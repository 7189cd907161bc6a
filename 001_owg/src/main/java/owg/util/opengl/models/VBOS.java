/*
 * Keeps a mesh's interleaved short vertex data and int index data in GL buffer objects, and
 * uploads them when render runs and finds them marked outdated. endImpl wraps the built arrays in
 * NIO buffers and either creates new SharedObject handles or increments the user count of handles
 * shared through the copy constructor. render uploads each outdated buffer and binds both. It then
 * draws every face-mode run, through shader attributes on GL3 or client-state pointers on GL2.
 * dispose and finalize decrement each handle's user count and delete the GL buffer once no user
 * remains.
 */
package owg.util.opengl.models;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import owg.util.Calc;
import owg.util.opengl.EGL;
import owg.util.opengl.EGL3;
import owg.util.opengl.ShaderProgram;

public class VBOS extends HPRS {

    /**
     * Passed as the usage argument to glBufferData on every vertex upload; iUpdateMode plays the
     * same role for index uploads.
     */
    int vUpdateMode;
    int iUpdateMode;

    /**
     * Handle for the vertex buffer object, which can be shared by several instances; its outdated
     * flag makes the next render re-upload vData.
     */
    SharedObject vbo;
    /**
     * Wraps vData, so the upload size is vData.length * 2 bytes.
     */
    ShortBuffer vBuf;
    SharedObject ibo;
    IntBuffer iBuf;

    /**
     * Shares the source's handles, arrays and buffers instead of copying them, so an upload made
     * by either instance serves both.
     */
    public VBOS(VBOS dataSrc, int faceMode, String name) {
        super(name, faceMode, dataSrc.numVertexComponents, dataSrc.useNormal, dataSrc.numColorComponents, dataSrc.numTexCoordComponents, dataSrc.numTexCoordComponents2);
        // does not replicate user count code - reference was passed in
        this.vUpdateMode = dataSrc.vUpdateMode;
        this.iUpdateMode = dataSrc.iUpdateMode;

        this.vbo = dataSrc.vbo;
        this.vData = dataSrc.vData;
        this.vBuf = dataSrc.vBuf;
        // Marking the build as shared makes endImpl increment the existing handle's user count
        // rather than allocate a new handle.
        this.vBuildMode = BUILD_SHARED_BUFFER;

        this.ibo = dataSrc.ibo;
        this.iData = dataSrc.iData;
        this.iBuf = dataSrc.iBuf;
        this.iBuildMode = BUILD_SHARED_BUFFER;

    }

    public VBOS(String name, int vUpdateMode, int iUpdateMode, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2) {
        // Component counts are narrowed to byte, so values above 127 would wrap.
        super(name, faceMode, (byte) nVertexComps, useNormal, (byte) nColorComps, (byte) nTexCoords, (byte) nTexCoords2);
        this.vUpdateMode = vUpdateMode;
        this.iUpdateMode = iUpdateMode;
    }

    public VBOS(int vUpdateMode, int iUpdateMode, int faceMode, boolean useNormal, boolean useColor, boolean useAlpha, boolean useTexCoord, boolean use3DTexCoord, boolean useTexCoord2,
            boolean use3DTexCoord2, String name) {
        // Vertices always get 3 components; for example useColor=true with useAlpha=false gives 3
        // color components, and useTexCoord=true with use3DTexCoord=true gives 3 texture
        // components.
        this(name, vUpdateMode, iUpdateMode, faceMode, 3, useNormal, useColor ? useAlpha ? 4 : 3 : 0, useTexCoord ? use3DTexCoord ? 3 : 2 : 0, useTexCoord2 ? use3DTexCoord2 ? 3 : 2 : 0);
    }

    @Override
    public void requestVUpdate() {
        // vbo stays null until endImpl or the copy constructor sets it, and again after dispose,
        // so the request is ignored then.
        if (this.vbo != null) {
            this.vbo.outdated = true;
        }
    }

    @Override
    public void requestIUpdate() {
        if (this.ibo != null) {
            this.ibo.outdated = true;
        }
    }

    @Override
    protected void endImpl() {
        // ShortBuffer.wrap is backed by vData rather than a copy, so later edits to vData reach GL
        // on the next upload after requestVUpdate.
        if (this.vBuildMode != BUILD_SHARED_BUFFER) {
            this.vBuf = ShortBuffer.wrap(this.vData);
            this.vbo = new SharedObject();
        } else {
            // The shared branch relies on vbo having been copied from the source instance.
            this.vbo.increment();
        }

        if (this.iBuildMode != BUILD_SHARED_BUFFER) {
            this.iBuf = IntBuffer.wrap(this.iData);
            this.ibo = new SharedObject();
        } else {
            this.ibo.increment();
        }
    }

    @Override
    public void render() {
        GL gl = getGL();

        if (this.vbo.outdated) {
            // The GL buffer name is generated only once, on the first upload; later uploads
            // replace the data in the same name.
            if (this.vbo.obj == -1) {
                final int[] bufferContainer = new int[1];
                gl.glGenBuffers(1, bufferContainer, 0);
                this.vbo.obj = bufferContainer[0];
            }
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vbo.obj);
            // Byte size is the short count times 2, e.g. 24 shorts become 48 bytes.
            gl.glBufferData(GL.GL_ARRAY_BUFFER, this.vData.length * 2, this.vBuf, this.vUpdateMode);
            this.vbo.outdated = false;
        } else {
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, this.vbo.obj);
        }

        if (this.ibo.outdated) {
            if (this.ibo.obj == -1) {
                final int[] bufferContainer = new int[1];
                gl.glGenBuffers(1, bufferContainer, 0);
                this.ibo.obj = bufferContainer[0];
            }
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, this.ibo.obj);
            // Indices are ints, so e.g. 36 indices upload as 144 bytes.
            gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, this.iData.length * 4, this.iBuf, this.iUpdateMode);
            this.ibo.outdated = false;
        } else {
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, this.ibo.obj);
        }

        if (gl.isGL3()) {
            if (gl.isGL3()) {
                final EGL3 egl3 = (EGL3) this.egl;
                final GL3 gl3 = (GL3) gl;
                final ShaderProgram program = egl3.getCurrentProgram();
                // Stride and offsets are kept in short units and multiplied by 2 to give byte
                // offsets into the bound array buffer; normals always use 3 components when
                // enabled.
                program.enableAllAttribs(this.vertexStride * 2, this.numVertexComponents, this.vertexPointer * 2, this.useNormal ? 3 : 0, this.normalPointer * 2, new int[]{ this.numTexCoordComponents, this.numTexCoordComponents2 }, new int[]{ this.texCoordPointer * 2, this.texCoordPointer2 * 2 }, this.numColorComponents,
                        this.colorPointer * 2);
                // faceModeEndIndices holds cumulative end indices, so each run starts where the
                // previous one ended; with ends [6, 10] and renderLimit 8, this draws 0 to 6 and
                // then 6 to 8, and with renderLimit 6 the second run breaks out.
                int end = 0;
                for (int i = 0; i < this.faceModeEndIndices.size(); i++) {
                    final int currentFaceMode = this.faceModes.get(i);
                    final int start = end;
                    end = this.faceModeEndIndices.get(i);
                    if (this.renderLimit != -1) {
                        if (start >= this.renderLimit) {
                            break;
                        }
                        end = Math.min(end, this.renderLimit);
                    }
                    final int length = end - start;
                    // The last argument is a byte offset into the bound index buffer, 4 bytes per
                    // unsigned int index.
                    gl3.glDrawElements(currentFaceMode, length, GL.GL_UNSIGNED_INT, start * 4);
                }
                program.disableAttribs();
            }
        } else if (gl.isGL2()) {
            final GL2 gl2 = (GL2) gl;
            // The fixed-function pointers take byte offsets into the bound array buffer rather
            // than client memory.
            gl2.glVertexPointer(this.numVertexComponents, GL.GL_SHORT, this.vertexStride * 2, this.vertexPointer * 2);
            if (this.useNormal) {
                gl2.glNormalPointer(GL.GL_SHORT, this.vertexStride * 2, this.normalPointer * 2);
                gl2.glEnableClientState(GL2.GL_NORMAL_ARRAY);
            }
            if (this.numColorComponents > 0) {
                // Colors are read as unsigned shorts, unlike the signed shorts used for the other
                // attributes.
                gl2.glColorPointer(this.numColorComponents, GL.GL_UNSIGNED_SHORT, this.vertexStride * 2, this.colorPointer * 2);
                gl2.glEnableClientState(GL2.GL_COLOR_ARRAY);
            }
            if (this.numTexCoordComponents > 0) {
                gl2.glTexCoordPointer(this.numTexCoordComponents, GL.GL_SHORT, this.vertexStride * 2, this.texCoordPointer * 2);
                gl2.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
            }
            if (this.numTexCoordComponents2 > 0) {
                // The second coordinate set goes to texture unit 1, and unit 0 is restored
                // afterwards so later client-state calls target the first set.
                gl2.glClientActiveTexture(GL.GL_TEXTURE1);
                gl2.glTexCoordPointer(this.numTexCoordComponents2, GL.GL_SHORT, this.vertexStride * 2, this.texCoordPointer2 * 2);
                gl2.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
                gl2.glClientActiveTexture(GL.GL_TEXTURE0);
            }

            gl2.glEnableClientState(GL2.GL_VERTEX_ARRAY);
            int end = 0;
            for (int i = 0; i < this.faceModeEndIndices.size(); i++) {
                final int currentFaceMode = this.faceModes.get(i);
                final int start = end;
                end = this.faceModeEndIndices.get(i);
                if (this.renderLimit != -1) {
                    if (start >= this.renderLimit) {
                        break;
                    }
                    end = Math.min(end, this.renderLimit);
                }
                final int length = end - start;
                gl2.glDrawElements(currentFaceMode, length, GL.GL_UNSIGNED_INT, start * 4);
            }

            // Each client state is disabled under the same condition that enabled it, leaving the
            // GL2 state as it was found.
            gl2.glDisableClientState(GL2.GL_VERTEX_ARRAY);
            if (this.useNormal) {
                gl2.glDisableClientState(GL2.GL_NORMAL_ARRAY);
            }
            if (this.numColorComponents > 0) {
                gl2.glDisableClientState(GL2.GL_COLOR_ARRAY);
            }
            if (this.numTexCoordComponents > 0) {
                gl2.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
            }
            if (this.numTexCoordComponents2 > 0) {
                gl2.glClientActiveTexture(GL.GL_TEXTURE1);
                gl2.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
                gl2.glClientActiveTexture(GL.GL_TEXTURE0);
            }
        }

        // Unbinding keeps later draws from reading these buffers by accident.
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    @Override
    public synchronized void dispose(EGL<?> gl) {
        if (this.vBuildMode != BUILD_COMPLETED || this.iBuildMode != BUILD_COMPLETED || this.vbo == null || this.ibo == null) {
            // An unexpected state is only reported to stderr; disposal still goes ahead.
            System.err.println(this + " is in an invalid state: " + Calc.toString(this.vBuildMode, this.iBuildMode, this.vbo, this.ibo));
        }
        this.dispose(gl, this.vbo, false);
        this.dispose(gl, this.ibo, false);
        // Clearing the handles turns later update requests into no-ops and makes finalize skip
        // what was already released.
        this.vbo = null;
        this.ibo = null;
    }

    @Override
    public synchronized void finalize() {
        // Releases only handles that this instance still holds and whose build completed.
        if (this.vbo != null && this.vBuildMode == BUILD_COMPLETED) {
            this.dispose(this.egl, this.vbo, true);
        }
        if (this.ibo != null && this.iBuildMode == BUILD_COMPLETED) {
            this.dispose(this.egl, this.ibo, true);
        }
    }

    private void dispose(EGL<?> gl, final SharedObject buf, boolean isFinalizeThread) {
        // The decrement and the deletion happen under the handle's lock, so two sharers cannot
        // both see the count reach zero.
        synchronized (buf) {
            int n = buf.decrementAndGet();
            assert n >= 0 : "User count " + n + " can never be negative(" + this + ")";
            // The GL name is deleted only when the last user leaves and a name was actually
            // generated (obj is not -1).
            if (n == 0 && buf.obj != -1) {
                if (isFinalizeThread) {
                    // On the finalize path, deletion is queued through egl.invokeLater instead of
                    // calling GL directly.
                    this.egl.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            assert getGL().glIsBuffer(buf.obj) : this + " was finalized with an invalid buffer " + buf.obj + "!";
                            getGL().glDeleteBuffers(1, new int[]{ buf.obj }, 0);
                        }
                    });
                } else {
                    getGL().glDeleteBuffers(1, new int[]{ buf.obj }, 0);
                }
            }
        }
    }

}
