/*
 * Vertex whose data is a slice of a shared short array, written into a ShortBuffer as it is.
 */
package owg.util.opengl.models;

import java.nio.ShortBuffer;

public class VertexRawS implements VertexShort {
  public short[] rawData;
  public int rawDataOffset;
  public int rawDataLength;
  
  public VertexRawS(short[] rawData, int position, int length) {
    this.rawData = rawData;
    this.rawDataOffset = position;
    this.rawDataLength = length;
  }
  
  @Override
  public VertexRawS clone() {
    // Copies the whole backing array and keeps offset and length; softCopy shares the array.
    return new VertexRawS(rawData.clone(), rawDataOffset, rawDataLength);
  }
  
  public VertexRawS softCopy() {
    return new VertexRawS(rawData, rawDataOffset, rawDataLength);
  }
  
  @Override
  public void put(ShortBuffer buf, int numVertexComponents, boolean useNormal,
      byte numColorComponents, byte numTexCoordComponents,
      byte numTexCoordComponents2) {
    // Ignores every layout argument and writes rawDataLength shorts from rawDataOffset, so the
    // slice must already match the caller's layout.
    buf.put(rawData, rawDataOffset, rawDataLength);
  }
  
}
