package owg.util.opengl;

public enum BlendMode {
    
    REPLACE(1, 0, false),           // GL_ONE, GL_ZERO
    NORMAL(770, 771, false),        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
    NORMAL_PRE(1, 771, true),       // GL_ONE, GL_ONE_MINUS_SRC_ALPHA
    ADD(770, 1, false),             // GL_SRC_ALPHA, GL_ONE
    ADD_PRE(1, 1, true),            // GL_ONE, GL_ONE
    INVERT(775, 769, false),        // GL_ONE_MINUS_DST_COLOR, GL_ONE_MINUS_SRC_COLOR
    MULTIPLY(774, 771, true),       // GL_DST_COLOR, GL_ONE_MINUS_SRC_ALPHA
    SQUARE(0, 774, false),          // GL_ZERO, GL_DST_COLOR
    REVERSE_MULTIPLY(0, 769, true), // GL_ZERO, GL_ONE_MINUS_SRC_COLOR
    SHADOW(0, 771, false);          // GL_ZERO, GL_ONE_MINUS_SRC_ALPHA
    
    public final boolean premultipliedSrc;
    public final int src, dst;
    
    private BlendMode(int src, int dst, boolean premul) {
        this.src = src;
        this.dst = dst;
        this.premultipliedSrc = premul;
    }
    
}
