/*
 * Holds a double-precision 3D vector as x, y and z in the three-slot array p. It offers read
 * access, copies out to float or double arrays, and a text form that the string constructor can
 * read back. toString writes "x:..., y:..., z:... ". The parser splits on commas and keeps the
 * text after each last colon, so that output parses to the same values.
 */
package owg.util.euclidian;

/** A three component vector with double precision.
*/
public class V3D
implements VXD
{
    /**
     * These shared instances can be written through their public p or through array(), and such a
     * write changes them for every user.
     */
    public final static V3D ZERO            = new V3D( 0, 0, 0);
    public final static V3D X               = new V3D( 1, 0, 0);
    public final static V3D Y               = new V3D( 0, 1, 0);
    public final static V3D Z               = new V3D( 0, 0, 1);
    
    public double[] p = new double[3];
    
    
    
    public V3D()                                                                { this( 0d, 0d, 0d);                            }
    public V3D(double x, double y, double z)                                    { p[0] = x;  p[1] = y;  p[2] = z;               }
    
    public double       x         ()                                             { return p[0];             }
    public double       y         ()                                             { return p[1];             }
    public double       z         ()                                             { return p[2];             }
    
    /**
     * Returns p itself, not a copy, so writes through the result change this vector.
     */
    public double[]     array     ()                                              { return p;                                                         }
    public float []    toFloat   ()                                              { float []result = new float [3]; toFloat(result, 0); return(result);     }
    /**
     * Narrows each component to float and writes three slots from index i, so vertices needs a
     * length of at least i+3.
     */
    public void         toFloat   (float [] vertices,int i)                         {vertices  [i +0]=(float)p[0];  vertices  [i +1]=(float)p[1];  vertices  [i +2]=(float)p[2]; }
    public double []   toDouble  ()                                              { double []result = new double [3]; toDouble(result, 0); return(result);     }
    public void         toDouble  (double [] vertices,int i)                        {vertices  [i +0]=p[0];  vertices  [i +1]=p[1];  vertices  [i +2]=p[2]; }
    
    public String       toString  ()                                              { return("x:" + Double.toString(p[0]) + ", y:" + Double.toString(p[1]) + ", z:" + Double.toString(p[2]) + " ");  }    
    
    
    //Parser.
    public V3D (String str) throws IllegalArgumentException {
        // Parts after the third are ignored; for example, "1,2,3,4" yields (1,2,3).
        String[] in = str.split(",");
        if (in.length<3) throw new IllegalArgumentException("Vector must have "+3+" components. Found: "+in.length+" in "+str);
        try{
            for (int i = 0; i < 3; i++) {
                // A name prefix ending in ':' is dropped, so "x:1.5" and "1.5" both give 1.5, and
                // Double.parseDouble accepts the spaces left around each part.
                int pos = in[i].lastIndexOf(':');
                if (pos==-1){
                    p[i]=Double.parseDouble(in[i]);
                } else p[i]=Double.parseDouble(in[i].substring(pos+1));//cut off the name
            }
        } catch (NumberFormatException e){
            // The NumberFormatException is kept as the cause.
            throw new IllegalArgumentException("Error in parsing "+str,e);
        }
    }
}
