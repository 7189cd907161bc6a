/*
 * Holds a single-precision 3D vector in the float array p. It has the same read, copy and parse
 * forms as V3D, plus set, scaled add and cross product, which change this vector and return it so
 * calls can be chained. Because these write into p, anyone holding the array from array() sees the
 * new values.
 */
package owg.util.euclidian;

/** A three component vector with single precision.
*/
public class V3F
implements VXF
{
    public float[] p = new float[3];
    
    
    
    public V3F()                                                                { this( 0f, 0f, 0f);                            }
    public V3F(float x, float y, float z)                                       { p[0] = x;  p[1] = y;  p[2] = z;               }
    /**
     * Reads vector[offset] to vector[offset+2], so the array needs a length of at least offset+3.
     */
    public V3F (float [] vector, int offset)                                    { this (vector[offset],vector[offset+1],vector[offset+2]);       }
    
    
    //Setter.
    public V3F set(V3F source)                                                  { p[0] = source.p[0];  p[1] = source.p[1];  p[2] = source.p[2];  return this;  }
    
    /** this += multiplicator*v; returns this */
    public V3F       add       (V3F v, float multiplicator )                     { p[0]+=multiplicator*v.p[0];p[1]+=multiplicator*v.p[1];p[2]+=multiplicator*v.p[2];return this;    }
    /** this = this x v; returns this */
    public V3F       setCross  (V3F v)                                          { float x=p[1]*v.p[2]-p[2]*v.p[1], y=p[2]*v.p[0]-p[0]*v.p[2], z=p[0]*v.p[1]-p[1]*v.p[0];
                                                                                // The three results are held in locals before any
                                                                                // write because each one reads two old components.
                                                                                // This also keeps a call with v being this correct,
                                                                                // giving (0,0,0). For example, (1,0,0) x (0,1,0)
                                                                                // gives x=0*0-0*1=0, y=0*0-1*0=0, z=1*1-0*0=1, so
                                                                                // (0,0,1).
                                                                                p[0]=x; p[1]=y; p[2]=z; return this;            }
    
    public float       x         ()                                             { return p[0];             }
    public float       y         ()                                             { return p[1];             }
    public float       z         ()                                             { return p[2];             }
    
    /**
     * Returns p itself, not a copy, so writes through the result change this vector.
     */
    public float []     array     ()                                              { return p;                                                         }
    public float []    toFloat   ()                                              { float []result = new float [3]; toFloat(result, 0); return(result);     }
    /**
     * Writes three slots from index i, so vertices needs a length of at least i+3.
     */
    public void         toFloat   (float [] vertices,int i)                         {vertices  [i +0]=p[0];  vertices  [i +1]=p[1];  vertices  [i +2]=p[2]; }
    public double []   toDouble  ()                                              { double []result = new double [3]; toDouble(result, 0); return(result);     }
    /**
     * Widening float to double is exact, so the written values equal the components.
     */
    public void         toDouble  (double [] vertices,int i)                        {vertices  [i +0]=p[0];  vertices  [i +1]=p[1];  vertices  [i +2]=p[2]; }
    
    public String       toString  ()                                              { return("x:" + Float.toString(p[0]) + ", y:" + Float.toString(p[1]) + ", z:" + Float.toString(p[2]) + " ");  }    
    
    
    //Parser.
    public V3F (String str) throws IllegalArgumentException {
        // The format is the same as V3D's parser: at least three comma-separated parts, each with
        // an optional name and ':' in front, and any extra parts are ignored.
        String[] in = str.split(",");
        if (in.length<3) throw new IllegalArgumentException("Vector must have "+3+" components. Found: "+in.length+" in "+str);
        try{
            for (int i = 0; i < 3; i++) {
                // Using the last colon means "a:b:2" reads as 2.
                int pos = in[i].lastIndexOf(':');
                if (pos==-1){
                    p[i]=Float.parseFloat(in[i]);
                } else p[i]=Float.parseFloat(in[i].substring(pos+1));//cut off the name
            }
        } catch (NumberFormatException e){
            // The NumberFormatException is kept as the cause, so the failing part can still be
            // seen.
            throw new IllegalArgumentException("Error in parsing "+str,e);
        }
    }
}
