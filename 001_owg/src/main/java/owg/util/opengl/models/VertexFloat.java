/*
 * Contract for vertices that can write themselves into an interleaved FloatBuffer.
 */
package owg.util.opengl.models;

import java.nio.FloatBuffer;

public interface VertexFloat {
  
  public void put(FloatBuffer buf, int numVertexComponents, boolean useNormal, byte numColorComponents, byte numTexCoordComponents, byte numTexCoordComponents2);
  
}
