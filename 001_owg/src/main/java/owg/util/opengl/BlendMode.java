/*
 * Pairs an OpenGL source and destination blend factor for each compositing mode, with a flag
 * telling whether the mode expects source colours already multiplied by their alpha.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;

public enum BlendMode {
    
    REPLACE(GL.GL_ONE, GL.GL_ZERO, false),
    NORMAL(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA, false),
    NORMAL_PRE(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA, true),
    ADD(GL.GL_SRC_ALPHA, GL.GL_ONE, false),
    ADD_PRE(GL.GL_ONE, GL.GL_ONE, true),
    INVERT(GL.GL_ONE_MINUS_DST_COLOR, GL.GL_ONE_MINUS_SRC_COLOR, false),
    MULTIPLY(GL.GL_DST_COLOR, GL.GL_ONE_MINUS_SRC_ALPHA, true),
    SQUARE(GL.GL_ZERO, GL.GL_DST_COLOR, false),
    REVERSE_MULTIPLY(GL.GL_ZERO, GL.GL_ONE_MINUS_SRC_COLOR, true),
    SHADOW(GL.GL_ZERO, GL.GL_ONE_MINUS_SRC_ALPHA, false);
    
    /**
     * Set for the modes whose source factor or result assumes premultiplied colour, e.g.
     * NORMAL_PRE uses ONE instead of SRC_ALPHA.
     */
    public final boolean premultipliedSrc;
    public final int src, dst;
    
    private BlendMode(int src, int dst, boolean premul) {
        this.src = src;
        this.dst = dst;
        this.premultipliedSrc = premul;
    }
    
}
