/*
 * Collects geometry from ObjModel and HPRF sources into one interleaved float vertex list and one
 * triangle index list, then turns them into a single renderable HPRF. Each put call appends
 * vertices laid out as position, optional normal, color, texture coordinates and second texture
 * coordinates. Positions and normals go through the modelview stack and texture coordinates
 * through the texture stack when those are given. Put calls drop the cached model, so the next
 * getModel or render call disposes the previous GPU model and builds a new one from the current
 * lists. clear starts new empty lists, while dispose releases the GPU model but keeps the gathered
 * data.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;

import owg.util.data.FloatList;
import owg.util.data.IntList;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.models.HPRF;

public class DynamicBatcher {
	
	public final byte numVertexComponents;
	
	public final boolean useNormal;
	
	public final byte numColorComponents;
	
	public final byte numTexCoordComponents;
	
	public final byte numTexCoordComponents2;
	
	/**
	 * Floats per vertex in vData. The default constructor gives 3 + 3 + 4 + 2 + 0 = 12.
	 */
	public final int vertexStride;
	
	/**
	 * Interleaved vertex floats. Its length marks the used part, and its backing array is handed
	 * to the generated model.
	 */
	FloatList vData;
	
	/**
	 * Triangle index list, three entries per triangle, with indices counted in whole vertices of
	 * vData.
	 */
	IntList iData;
	
	/**
	 * Cached model returned by getModel. Null means the next getModel must build a new one.
	 */
	HPRF model = null;
	
	/** The model last generated, which a new one replaces when the geometry has dropped {@link #model}. */
	private HPRF generated = null;
	
	/**
	 * When true and a model is cached, getModel asks the model to reload its vertex data.
	 */
	boolean outdated = true;
	
	int faceMode = GL.GL_TRIANGLES;
	
	private final int initialCapacityInVertices;
	
	public DynamicBatcher() {
		// Three position components, normals, four color components, two texture coordinates, no
		// second set, and room for 30 triangles.
		this((byte) 3, true, (byte) 4, (byte) 2, (byte) 0, 10 * 3);
	}
	
	public DynamicBatcher(byte nVertexComps, boolean useNormal, byte nColorComps, byte nTexCoords, byte nTexCoords2, int initialCapacityInTriangles) {
		this.numVertexComponents = nVertexComps;
		this.useNormal = useNormal;
		this.numColorComponents = nColorComps;
		this.numTexCoordComponents = nTexCoords;
		this.numTexCoordComponents2 = nTexCoords2;
		this.vertexStride = nVertexComps + (useNormal?3:0) + nColorComps + nTexCoords + nTexCoords2;
		this.initialCapacityInVertices = initialCapacityInTriangles * 3;
		
		// clear sizes the lists from vertexStride and initialCapacityInVertices, so it must run
		// after both are assigned.
		clear();
		
	}
	
	public void putObjModel(EGL3 egl, ObjModel m, MatrixStack modelview, MatrixStack texture) {
		final float[] origVData = m.getTransformedVertices();
		final float[] origNData = m.getTransformedNormals();
		final float[] origTData = m.getTexCoords();
		
		model = null;
		
		final int startVOffset = vData.length;
		final int startIOffset = iData.length;
		
		int vOffset = startVOffset;
		
		// Index that the first appended vertex will have. For example, 120 floats already stored
		// with stride 12 gives 10, so model vertex 0 becomes index 10.
		final int baseVertexNumber = startVOffset / vertexStride;
		
		final float[] buf = new float[4];
		
		//Convert coordinates to array representations
		final int nVerts = origVData.length / 3;
		for(int j = 0;j<nVerts;j++) {
			buf[3] = 0;//prevent homogenous translate
			int vertexStart = vOffset;
			int vBase = j*3;
			buf[0] = origVData[vBase + 0];
			buf[1] = origVData[vBase + 1];
			buf[2] = origVData[vBase + 2];
			if(modelview != null) {
				modelview.transform(buf, 0, numVertexComponents);
			}
			vData.set(vOffset, buf, 0, numVertexComponents);
			vOffset += numVertexComponents;
			
			if(useNormal) {
				int nBase = j*3;
				buf[0] = origNData[nBase + 0];
				buf[1] = origNData[nBase + 1];
				buf[2] = origNData[nBase + 2];
				if(modelview != null) {
					modelview.transform(buf);
				}
				vData.set(vOffset, buf, 0, 3);
				vOffset += 3;
			}
			
			if(numColorComponents > 0) {
				//TODO allow per-vertex color
				vData.set(vOffset, egl.getActiveColor().data, 0, numColorComponents);
				vOffset += numColorComponents;
			}
			
			if(numTexCoordComponents > 0) {
				// Copies getNTexCoords floats per vertex. buf[3] is set to 1 so the texture matrix
				// can translate the coordinates.
				int tBase = j * m.getNTexCoords();
				buf[3] = 1;
				System.arraycopy(origTData, tBase, buf, 0, m.getNTexCoords());
				if(texture != null ) {
					texture.transform(buf);
				}
				vData.set(vOffset, buf, 0, numTexCoordComponents);
				vOffset += numTexCoordComponents;
			}
			
			if(numTexCoordComponents2 > 0) {
				// The zero source holds only three floats, so a second texture set longer than
				// three components cannot be filled here.
				vData.set(vOffset, ZERO_TRIPLET, 0, numTexCoordComponents2);
				vOffset += numTexCoordComponents2;
			}
			
			assert vOffset - vertexStart == vertexStride : "Added "+(vOffset - vertexStart)+" elements, but this is wrong! Should be "+vertexStride;
		}
		//Add indices
		final int[] origIData = m.getTriangleIndices();
		int iOffset = startIOffset;
		for(int i = 0;i<origIData.length;i++) {
			int v0 = origIData[i];
			assert v0 >= 0 && v0 < nVerts : "Invalid vertex index " + v0 + "/" + nVerts + " in model " + m;
			// Shifts each model-local index by baseVertexNumber so it points at the vertices just
			// appended.
			iData.set(iOffset, baseVertexNumber + v0);
			iOffset++;
		}
		
	}
	
	private static final float[] ZERO_TRIPLET = new float[] {0,0,0};
	
	public void putHPRF(EGL3 egl, HPRF m, MatrixStack modelview, MatrixStack texture) {
		final float[] origVData = m.getVData();
		
		model = null;
		
		final int startVOffset = vData.length;
		final int startIOffset = iData.length;
		
		int vOffset = startVOffset;
		
		final int baseVertexNumber = startVOffset / vertexStride;
		
		final float[] defaultNormal = {0,0,1};
		
		final float[] buf = new float[4];
		
		//Convert coordinates to array representations
		int numVerts = 0;
		// Walks the source one vertex at a time by the model's own stride, which may differ from
		// this batcher's vertexStride.
		for(int i = 0;i<origVData.length;i+= m.getVStride()) {
			buf[3] = 0;//prevent homogenous translate
			
			int vBase = i;
			buf[0] = origVData[vBase + 0];
			buf[1] = origVData[vBase + 1];
			buf[2] = origVData[vBase + 2];
			if(modelview != null) {
				modelview.transform(buf, 0, numVertexComponents);
			}
			vData.set(vOffset, buf, 0, numVertexComponents);
			vOffset += numVertexComponents;
			
			if(useNormal) {
				if(m.useNormal) {
					int nBase = i + m.getNormalPointer();
					buf[0] = origVData[nBase+0];
					buf[1] = origVData[nBase+1];
					buf[2] = origVData[nBase+2];
					if(modelview != null) {
						modelview.transform(buf);
					}
					vData.set(vOffset, buf, 0, 3);
				}
				else {
					vData.set(vOffset, defaultNormal, 0, 3);
				}
				vOffset += 3;
			}
			
			if(numColorComponents > 0) {
				if(m.numColorComponents > 0) {
					// A source with fewer color components than requested reads missing green and
					// blue as 0 and alpha as 1.
					buf[1] = 0;
					buf[2] = 0;
					buf[3] = 1;
					System.arraycopy(origVData, i + m.getColorPointer(), buf, 0, m.numColorComponents);
					vData.set(vOffset, buf, 0, numColorComponents);
				}
				else {
					//TODO allow per-vertex color
					vData.set(vOffset, egl.getActiveColor().data, 0, numColorComponents);
				}
				vOffset += numColorComponents;
			}
			
			if(numTexCoordComponents > 0) {
				buf[3] = 1;
				System.arraycopy(origVData, i + m.getTexCoordPointer(), buf, 0, m.numTexCoordComponents);
				if(texture != null ) {
					texture.transform(buf);
				}
				vData.set(vOffset, buf, 0, numTexCoordComponents);
				vOffset += numTexCoordComponents;
			}
			
			if(numTexCoordComponents2 > 0) {
				buf[3] = 1;
				System.arraycopy(origVData, i + m.getTexCoordPointer2(), buf, 0, m.numTexCoordComponents2);
				if(texture != null ) {
					texture.transform(buf);
				}
				vData.set(vOffset, buf, 0, numTexCoordComponents2);
				vOffset += numTexCoordComponents2;
			}
			
			numVerts++;
		}
		final int numModelVerts = origVData.length / m.getVStride();
		assert numModelVerts == numVerts : "Number of verts does not match: " + numVerts + "/" + numModelVerts;
		
		//Add indices
		final int[] origIData = m.getIData();
		int iOffset = startIOffset;
		final int[] fModes = m.getFaceModes();
		final int[] fModeEnds = m.getFaceModeEndIndices();
		assert fModes.length == fModeEnds.length;
		
		// Turns every face-mode run into plain triangles, so the batch can always be drawn with
		// GL_TRIANGLES. The face-mode arrays must have at least one entry, because fModes[0] is
		// read before any check.
		int i = 0;
		int mode = fModes[0];
		int modeNumber = 0;
		final IntList modeBuffer = new IntList(3);
		byte alternator = 0;
		while(true) {
			// fModeEnds holds exclusive end positions in origIData. Leaving the last run ends the
			// loop.
			if(i >= fModeEnds[modeNumber]) {
				modeNumber++;
				if(modeNumber == fModes.length) {
					break;
				}
				mode = fModes[modeNumber];
				// Clears pending vertices so a strip or fan never joins vertices from two
				// different runs.
				modeBuffer.length = 0;
				alternator = 0;
				continue;
			}
			
			final int vertex = origIData[i++];
			
			assert vertex >= 0 && vertex < numVerts : "Invalid vertex index " + vertex + "/" + numVerts
					+ " in model " + m;
			
			if(mode == GL.GL_TRIANGLES || mode == GL.GL_TRIANGLE_STRIP || mode == GL.GL_TRIANGLE_FAN) {
				
				final int vii = baseVertexNumber + vertex;
				
				assert vii >= baseVertexNumber && vii < baseVertexNumber + numVerts && vii < vData.length / vertexStride;
				
				modeBuffer.add(vii);
				
				if(modeBuffer.length >= 3) {
					assert modeBuffer.length == 3;
					
					assert iOffset % 3 == 0;
					
					// When set reports true, the cached model is dropped so that getModel rebuilds
					// it.
					if(iData.set(iOffset, modeBuffer)) {
						model = null;
					}
					iOffset += 3;
					
					switch(mode) {
					case GL.GL_TRIANGLES:
						modeBuffer.length = 0;
						break;
					case GL.GL_TRIANGLE_STRIP:
						//Keep the last two vertices, alternating which slot is replaced
						modeBuffer.data[alternator] = modeBuffer.data[2];
						modeBuffer.length = 2;
						alternator = (byte) (1 - alternator);
						break;
					case GL.GL_TRIANGLE_FAN:
						//Keep the fan center and the last vertex
						modeBuffer.data[1] = modeBuffer.data[2];
						modeBuffer.length = 2;
						break;
					}
				}
				
				continue;
				
			}
			// The index has already been consumed, so vertices of an unsupported mode are skipped
			// and one message is printed for each of them.
			System.err.println("Unsupported primitive type for " + DynamicBatcher.class.getSimpleName()
					+ ": " + mode);
		}
		
	}
	
	public <X extends GL> HPRF getModel(EGL<X> egl) {
		if(model == null) {
			// Only one GPU model is kept at a time: the earlier one is released before a new one
			// replaces it.
			if(generated != null) {
				generated.dispose(egl);
			}
			HPRF m = egl.genModel("Dynamic batcher", true, true, faceMode, numVertexComponents, useNormal, numColorComponents, numTexCoordComponents, numTexCoordComponents2);
			// The backing arrays can be longer than the used data, so the render limit of
			// iData.length stops drawing at the filled indices.
			m.setPrepackedVData(vData.data);
			m.setPrepackedIData(iData.data);
			m.setRenderLimit(iData.length);
			m.end(egl);
			model = generated = m;
			outdated = false;
		}
		else if(outdated) {
			model.requestVUpdate();
			model.setRenderLimit(iData.length);
			outdated = false;
		}
		return model;
	}
	
	public <X extends GL> void render(EGL<X> egl) {
		getModel(egl).render();
	}
	
	public <X extends GL> void dispose(EGL<X> egl) {
		if(generated != null) {
			generated.dispose(egl);
		}
		generated = null;
		model = null;
		outdated = true;
	}
	
	public void clear() {
		vData = new FloatList(vertexStride * initialCapacityInVertices);
		// The index list starts with room for initialCapacityInVertices entries, which equals
		// three indices per triangle of the requested capacity.
		iData = new IntList(initialCapacityInVertices);
		model = null;
		outdated = true;
	}
	
	public boolean isEmpty() {
		// Emptiness depends only on indices, so vertices added without any indices still count as
		// empty.
		if(iData.length == 0) {
			return true;
		}
		return false;
	}
	
}
