/*
 * Holds one vertex as separate short arrays for position, normal, color and two texture coordinate
 * sets, and writes them interleaved into a ShortBuffer. The counts given to put choose how many of
 * each are written, so all vertices in one buffer must be put with the same counts.
 */
package owg.util.opengl.models;

import java.nio.ShortBuffer;

public class VertexS implements VertexShort {
  
  public short[] vertex;
  public short[] normal;
  public short[] color;
  public short[] texCoord;
  public short[] texCoord2;
  
  public VertexS(short[] v, short[] n, short[] c, short[] t, short[] t2) {
    this.vertex = v;
    this.normal = n;
    this.color = c;
    this.texCoord = t;
    this.texCoord2 = t2;
  }
  
  @Override
  public VertexS clone() {
    return new VertexS(vertex==null? null: vertex.clone(),
        normal==null? null: normal.clone(),
        color==null? null: color.clone(), 
        texCoord==null? null: texCoord.clone(),
        texCoord2==null? null: texCoord2.clone());
  }
  
  /**
   * Shares the arrays with this vertex, so edits to elements affect both; clone copies each
   * non-null array.
   */
  public VertexS lazyClone() {
    return new VertexS(vertex, normal, this.color, this.texCoord, this.texCoord2);
  }
  
  @Override
  public void put(ShortBuffer vBuf, int numVertexComponents, boolean useNormal, byte numColorComponents, byte numTexCoordComponents, byte numTexCoordComponents2) {
    vBuf.put(vertex, 0, numVertexComponents);
    if(useNormal) {
      vBuf.put(normal, 0, 3);
    }
    if(numColorComponents>0) {
      // A short color is padded with zeros whose last slot is -1 (all bits set): {r,g,b} with 4
      // requested writes r,g,b,-1.
      if(color.length<numColorComponents) {
        vBuf.put(color, 0, color.length);
        short[] tmp = new short[numColorComponents-color.length];
        tmp[tmp.length-1] = -1;
        vBuf.put(tmp);
      } else {
        vBuf.put(color, 0, numColorComponents);
      }
    }
    if(numTexCoordComponents>0) {
      vBuf.put(texCoord, 0, numTexCoordComponents);
    }
    if(numTexCoordComponents2>0) {
      vBuf.put(texCoord2, 0, numTexCoordComponents2);
    }
  }
  
}
