/*
 * Draws an indexed mesh from client-side short arrays using the GL2 fixed-function vertex array
 * calls. endImpl turns vData and iData into NIO buffers and makes duplicate views of the vertex
 * buffer, each positioned at one interleaved attribute. render copies the arrays in again when an
 * update was requested, points GL at those views, draws each face-mode run of indices and then
 * disables the arrays. An instance built from another one reuses that one's arrays and buffers.
 */
package owg.util.opengl.models;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import owg.util.opengl.EGL;

public class VAS extends HPRS {

	/**
	 * Interleaved vertex data; the attribute buffers below are duplicates of it, so they share its
	 * contents but keep their own start positions.
	 */
	ShortBuffer vBuf;
	ShortBuffer cBuf;
	ShortBuffer nBuf;
	ShortBuffer tcBuf;
	ShortBuffer tc2Buf;
	IntBuffer iBuf;

	/**
	 * Takes every array and buffer from dataSrc and marks both as up to date, so render copies
	 * nothing until an update is requested on this instance.
	 */
	public VAS(VAS dataSrc, int faceMode, String name) {
		super(name, faceMode, dataSrc.numVertexComponents, dataSrc.useNormal, dataSrc.numColorComponents, dataSrc.numTexCoordComponents, dataSrc.numTexCoordComponents2);
		// buffers are shared with dataSrc (build mode 3)
		vData = dataSrc.vData;
		vBuf = dataSrc.vBuf;
		iData = dataSrc.iData;
		iBuf = dataSrc.iBuf;
		iBuildMode = BUILD_SHARED_BUFFER;

		nBuf = dataSrc.nBuf;
		cBuf = dataSrc.cBuf;
		tcBuf = dataSrc.tcBuf;
		tc2Buf = dataSrc.tc2Buf;
		vBuildMode = BUILD_SHARED_BUFFER;

		vOutdated = iOutdated = false;
	}

	public VAS(String name, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2) {
		super(name, faceMode, (byte) nVertexComps, useNormal, (byte) nColorComps, (byte) nTexCoords, (byte) nTexCoords2);
	}

	/**
	 * Vertices always have 3 components; color gets 4 with alpha, 3 without and 0 when unused, so
	 * useAlpha only matters when useColor is true. Texture coordinates get 3, 2 or 0 the same way.
	 */
	public VAS(int faceMode, boolean useNormal, boolean useColor, boolean useAlpha, boolean useTexCoord, boolean use3DTexCoord, boolean useTexCoord2, boolean use3DTexCoord2, String name) {
		this(name, faceMode, 3, useNormal, useColor ? useAlpha ? 4 : 3 : 0, useTexCoord ? use3DTexCoord ? 3 : 2 : 0, useTexCoord2 ? use3DTexCoord2 ? 3 : 2 : 0);
	}

	/**
	 * Set by requestVUpdate; render then copies vData into vBuf before drawing.
	 */
	private boolean vOutdated;

	@Override
	public void requestVUpdate(){
		vOutdated = true;
	}
	private boolean iOutdated;

	@Override
	public void requestIUpdate(){
		iOutdated = true;
	}

	@Override
	protected void endImpl() {
		if(vBuildMode == BUILD_ARRAYLIST || vBuildMode == BUILD_PREPACKED){
			vBuf = egl.asBuffer(vData);
			// No attribute views are made for an empty vertex buffer; render returns early in that
			// case.
			if(vBuf.capacity() > 0){
				if(useNormal){
					// Positions count shorts, so this duplicate starts at the first vertex's
					// normal and the byte stride given to GL steps to the next vertex.
					nBuf = vBuf.duplicate();
					nBuf.position(normalPointer);
				}
				if(numColorComponents > 0){
					cBuf = vBuf.duplicate();
					cBuf.position(colorPointer);
				}
				if(numTexCoordComponents > 0){
					tcBuf = vBuf.duplicate();
					tcBuf.position(texCoordPointer);
				}
				if(numTexCoordComponents2 > 0){
					tc2Buf = vBuf.duplicate();
					tc2Buf.position(texCoordPointer2);
				}
			}
		}

		if(iBuildMode == BUILD_ARRAYLIST || iBuildMode == BUILD_PREPACKED)
			iBuf = egl.asBuffer(iData);

		vOutdated = iOutdated = false;
	}

	@Override
	public void render() {
		if(vBuf.capacity() == 0)
			return;

		GL2 gl = (GL2) getGL();

		if(vOutdated){
			// put leaves the position after the copied data, so the rewind lets GL read from the
			// start; the duplicates keep their own positions.
			vBuf.put(vData);
			vBuf.rewind();
			vOutdated = false;
		}
		if(iOutdated){
			iBuf.put(iData);
			iBuf.rewind();
			iOutdated = false;
		}

		// The stride is vertexStride shorts times 2 bytes; colors are read as unsigned shorts,
		// every other attribute as signed shorts.
		gl.glVertexPointer(numVertexComponents, GL2.GL_SHORT, vertexStride * 2, vBuf);
		if(useNormal)
			gl.glNormalPointer(GL2.GL_SHORT, vertexStride * 2, nBuf);
		if(numColorComponents > 0)
			gl.glColorPointer(numColorComponents, GL2.GL_UNSIGNED_SHORT, vertexStride * 2, cBuf);
		if(numTexCoordComponents > 0)
			gl.glTexCoordPointer(numTexCoordComponents, GL2.GL_SHORT, vertexStride * 2, tcBuf);
		if(numTexCoordComponents2 > 0){
			// The second coordinate set goes to texture unit 1, and unit 0 is selected again so
			// later texture-coordinate calls act on it.
			gl.glClientActiveTexture(GL.GL_TEXTURE1);
			gl.glTexCoordPointer(numTexCoordComponents2, GL2.GL_SHORT, vertexStride * 2, tc2Buf);
			gl.glClientActiveTexture(GL.GL_TEXTURE0);
		}

		gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
		if(useNormal)
			gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
		if(numColorComponents > 0)
			gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
		if(numTexCoordComponents > 0)
			gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
		if(numTexCoordComponents2 > 0){
			gl.glClientActiveTexture(GL.GL_TEXTURE1);
			gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
			gl.glClientActiveTexture(GL.GL_TEXTURE0);
		}

		// Each run ends where the previous one started. With end indices 6 and 12 and renderLimit
		// 9, runs 0 to 6 and 6 to 9 are drawn; with renderLimit 6 the second run is skipped. A
		// renderLimit of -1 draws everything.
		int end = 0;
		for(int i = 0; i < faceModeEndIndices.size(); i++){
			int currentFaceMode = faceModes.get(i);
			int start = end;
			end = faceModeEndIndices.get(i);
			if(renderLimit != -1){
				if(start >= renderLimit)
					break;
				end = Math.min(end, renderLimit);
			}
			final int length = end - start;
			// The position is counted in ints and picks the run's first index in the client-side
			// index buffer.
			iBuf.position(start);
			gl.glDrawElements(currentFaceMode, length, GL2.GL_UNSIGNED_INT, iBuf);
		}
		// The rewind makes the next copy into iBuf start at index 0.
		iBuf.rewind();

		gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
		if(useNormal)
			gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
		if(numColorComponents > 0)
			gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
		if(numTexCoordComponents > 0)
			gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
		if(numTexCoordComponents2 > 0){
			gl.glClientActiveTexture(GL.GL_TEXTURE1);
			gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
			gl.glClientActiveTexture(GL.GL_TEXTURE0);
		}
	}

	@Override
	public void dispose(EGL<?> gl) {
		vBuf = null;
		iBuf = null;
	}

}
