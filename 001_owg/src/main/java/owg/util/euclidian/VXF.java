/*
 * Read access shared by single-precision vectors: the x, y and z components, the backing float
 * array, and copies or in-place writes into float and double arrays.
 */
package owg.util.euclidian;

/** A vector with single precision components.
*/
public interface VXF {
        
    public float        x          ();
    public float        y          ();
    public float        z          ();
    public float []     array      ();
    
    public float []     toFloat    ();
    public void         toFloat    (float[] vertices, int start_i);
    
    public double []    toDouble   ();
    public void         toDouble   (double[] vertices, int start_i);
        
}
