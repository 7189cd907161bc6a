/*
 * Vertex whose data is a slice of a shared float array, written into a buffer as it is.
 */
package owg.util.opengl.models;

import java.nio.FloatBuffer;

public class VertexRawF implements VertexFloat {
  
  public float[] rawData;
  public int rawDataOffset;
  public int rawDataLength;
  
  public VertexRawF(float[] rawData, int position, int length) {
    this.rawData = rawData;
    this.rawDataOffset = position;
    this.rawDataLength = length;
  }
  
  @Override
  public VertexRawF clone() {
    // Copies the whole backing array, not only the slice, and keeps the same offset and length;
    // softCopy shares the array.
    return new VertexRawF(rawData.clone(), rawDataOffset, rawDataLength);
  }
  
  public VertexRawF softCopy() {
    return new VertexRawF(rawData, rawDataOffset, rawDataLength);
  }
  
  @Override
  public void put(FloatBuffer buf, int numVertexComponents, boolean useNormal, byte numColorComponents, byte numTexCoordComponents, byte numTexCoordComponents2) {
    // Ignores every layout argument and writes rawDataLength floats starting at rawDataOffset, so
    // the slice must already be in the caller's layout.
    buf.put(rawData, rawDataOffset, rawDataLength);
  }
}
