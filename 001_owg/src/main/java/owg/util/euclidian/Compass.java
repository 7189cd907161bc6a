package owg.util.euclidian;

public enum Compass {
    
    //In a normalized coordinate system, (0, 0) is the upper-left corner, and (1f, 1f) is the lower-right corner. 
    EAST      (1f,   0.5f),
    NORTHEAST (1f,   0f  ),
    NORTH     (0.5f, 0f  ),
    NORTHWEST (0f,   0f  ),
    WEST      (0f,   0.5f),
    SOUTHWEST (0f,   1f  ),
    SOUTH     (0.5f, 1f  ),
    SOUTHEAST (1f,   1f  ),
    
    CENTER    (0.5f, 0.5f),
    ;

    public final float dx;
    public final float dy;
    
    public final float ndx;
    public final float ndy;
    
    
    private Compass (float dx, float dy){
        this.dx = dx;
        this.dy = dy;
        
        // ndx and ndy rescale 0..1 to -1..1: EAST gets ndx 1, WEST -1, CENTER 0. NORTH gets ndy -1
        // because y grows downward.
        this.ndx = (dx-0.5f)*2f;
        this.ndy = (dy-0.5f)*2f;
    }
        
    
    
}
