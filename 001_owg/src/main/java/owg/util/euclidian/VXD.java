/*
 * Read access shared by double-precision vectors: the x, y and z components, the backing double
 * array, and copies or in-place writes into float and double arrays.
 */
package owg.util.euclidian;

/** A vector with double precision components.
*/
public interface VXD {
        
    public double       x          ();
    public double       y          ();
    public double       z          ();
    public double[]     array      ();
    
    public float []     toFloat    ();
    public void         toFloat    (float[] vertices, int start_i);
    
    public double []    toDouble   ();
    public void         toDouble   (double[] vertices, int start_i);
        
}
