/*
 * Contract for vertices that can write themselves into an interleaved ShortBuffer.
 */
package owg.util.opengl.models;

import java.nio.ShortBuffer;

public interface VertexShort {
  
  public void put(ShortBuffer buf, int numVertexComponents, boolean useNormal, byte numColorComponents, byte numTexCoordComponents, byte numTexCoordComponents2);
  
}
