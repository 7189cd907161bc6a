/*
 * Defines full-screen transitions that draw an outgoing and an incoming texture at a progress
 * value interp, plus a shared table of directional presets. DirectionalTransition draws each
 * texture as one quad spanning -1 to 1 in both axes. It offsets each quad along the compass
 * direction by a motion factor scaled by progress, and can optionally crop the quad so the picture
 * stays put while only its edge sweeps. The old image is drawn first and the new one over it. At
 * interp 1 the new quad spans the whole screen in its final place.
 */
package owg.lgm.core.room;

import com.jogamp.opengl.GL;

import owg.lgm.core.Texture;
import owg.util.euclidian.Compass;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;

public interface Transition {
    
    static Transition[] directional = createDirectional();
    
    static Transition[] createDirectional() {
        // Slots 4 and 17 to 20 stay null. Each group of four covers east, west, south and north:
        // 0-3 wipe the new image in over a still old one; 5-8 slide it in; 9-12 slide the old
        // image out while wiping the new one in; 13-16 slide both.
        Transition[] transitions = new Transition[21];
        
        transitions[0] = new DirectionalTransition(Compass.EAST, 0, false, 1, true);
        transitions[1] = new DirectionalTransition(Compass.WEST, 0, false, 1, true);
        transitions[2] = new DirectionalTransition(Compass.SOUTH, 0, false, 1, true);
        transitions[3] = new DirectionalTransition(Compass.NORTH, 0, false, 1, true);
        
        transitions[5] = new DirectionalTransition(Compass.EAST, 0, false, 1, false);
        transitions[6] = new DirectionalTransition(Compass.WEST, 0, false, 1, false);
        transitions[7] = new DirectionalTransition(Compass.SOUTH, 0, false, 1, false);
        transitions[8] = new DirectionalTransition(Compass.NORTH, 0, false, 1, false);
        
        transitions[9] = new DirectionalTransition(Compass.EAST, 1, false, 1, true);
        transitions[10] = new DirectionalTransition(Compass.WEST, 1, false, 1, true);
        transitions[11] = new DirectionalTransition(Compass.SOUTH, 1, false, 1, true);
        transitions[12] = new DirectionalTransition(Compass.NORTH, 1, false, 1, true);
        
        transitions[13] = new DirectionalTransition(Compass.EAST, 1, false, 1, false);
        transitions[14] = new DirectionalTransition(Compass.WEST, 1, false, 1, false);
        transitions[15] = new DirectionalTransition(Compass.SOUTH, 1, false, 1, false);
        transitions[16] = new DirectionalTransition(Compass.NORTH, 1, false, 1, false);
        
        return transitions;
        
    }

    /**
     * interp is the progress; when it reaches 1 the new image sits in its final place.
     */
    void render(EGL<?> egl, float interp, Texture texOld, Texture texNew);

    
    class DirectionalTransition implements Transition {
        private final Compass direction;
        /**
         * Motion factors are stored as bytes, so values outside -128..127 wrap; the presets use
         * only 0 and 1.
         */
        private final byte mvOld;
        private final boolean shiftOld;
        private final byte mvNew;
        private final boolean shiftNew;
        
        public DirectionalTransition(Compass direction, int mvOld, boolean shiftOld, int mvNew, boolean shiftNew) {
            this.direction = direction;
            this.mvOld = (byte) mvOld;
            this.shiftOld = shiftOld;
            this.mvNew = (byte) mvNew;
            this.shiftNew = shiftNew;
        }
        
        @Override
        public void render(EGL<?> egl, float interp, Texture texOld, Texture texNew) {
            float invInterp = 1-interp;
            
            ImmediateModeWrapper<?> im = egl.immediateMode();
            
            //draw texOld
            
            float txOld=(float)texOld.getWidth()/(float)texOld.getTextureWidth();
            float tyOld=(float)texOld.getHeight()/(float)texOld.getTextureHeight();
            
            egl.enableTexture2D(texOld.getTexture(0),texOld.getTextureWidth(),texOld.getTextureHeight());
            
            // The four vertices below form two triangles as a strip: (x0,y0), (x1,y0), (x0,y1),
            // (x1,y1).
            im.glBegin(false,GL.GL_TRIANGLE_STRIP,2,false,0,2);
            
            float tx0=0;
            float ty0=0;
            float tx1=txOld;
            float ty1=tyOld;
            
            // The quad spans 2 units, so it moves mvOld*interp screen widths toward +ndx.
            // Vertically it uses -ndy, which flips that axis relative to ndy.
            float x0=-1+mvOld*2*interp*direction.ndx;
            float y0=-1-mvOld*2*interp*direction.ndy;
            float x1=x0+2;
            float y1=y0+2;
            
            // Cropping pins the quad at the screen edge it crosses and trims the texture range to
            // match, so the picture keeps its starting place while its edge moves. For example,
            // moving west with mvOld 1 at interp 0.25, the quad spans -1 to 0.5 and shows texture
            // 0 to 0.75*txOld.
            if(shiftOld) {
                if(direction.ndx<0) {
                    x0=-1;
                    tx1=txOld*invInterp;
                }
                if(-direction.ndy<0) {
                    y0=-1;
                    ty1=tyOld*invInterp;
                }
                if(direction.ndx>0) {
                    x1=1;
                    tx0=txOld*interp;
                }
                if(-direction.ndy>0) {
                    y1=1;
                    ty0=tyOld*interp;
                }
                
            }
            
            im.glTexCoord2f(tx0, ty0);
            im.glVertex2f(x0, y0);
            
            im.glTexCoord2f(tx1, ty0);
            im.glVertex2f(x1, y0);
            
            im.glTexCoord2f(tx0, ty1);
            im.glVertex2f(x0, y1);
            
            im.glTexCoord2f(tx1, ty1);
            im.glVertex2f(x1, y1);
            
            im.glEnd();
            
            //draw texNew
            
            float txNew=(float)texNew.getWidth()/(float)texNew.getTextureWidth();
            float tyNew=(float)texNew.getHeight()/(float)texNew.getTextureHeight();
            
            egl.enableTexture2D(texNew.getTexture(0),texNew.getTextureWidth(),texNew.getTextureHeight());
            
            im.glBegin(false,GL.GL_TRIANGLE_STRIP,2,false,0,2);
            
            tx0=0;
            ty0=0;
            tx1=txNew;
            ty1=tyNew;
            
            // The new quad starts mvNew*invInterp widths toward -ndx and closes in as interp
            // grows; for example, ndx 1, mvNew 1 and interp 0.25 put it at -2.5 to -0.5.
            x0=-1-mvNew*2*invInterp*direction.ndx;
            y0=-1+mvNew*2*invInterp*direction.ndy;
            x1=x0+2;
            y1=y0+2;
            
            // This mirrors the old case: the quad is pinned at the edge it enters from, so the
            // picture sits at its final place and is revealed as the edge sweeps. For example, ndx
            // 1 at interp 0.25 spans -1 to -0.5 with texture 0 to 0.25*txNew.
            if(shiftNew) {
                if(direction.ndx<0) {
                    x1=1;
                    tx0=txNew*invInterp;
                }
                if(-direction.ndy<0) {
                    y1=1;
                    ty0=tyNew*invInterp;
                }
                if(direction.ndx>0) {
                    x0=-1;
                    tx1=txNew*interp;
                }
                if(-direction.ndy>0) {
                    y0=-1;
                    ty1=tyNew*interp;
                }
                
            }
            
            im.glTexCoord2f(tx0, ty0);
            im.glVertex2f(x0, y0);
            
            im.glTexCoord2f(tx1, ty0);
            im.glVertex2f(x1, y0);
            
            im.glTexCoord2f(tx0, ty1);
            im.glVertex2f(x0, y1);
            
            im.glTexCoord2f(tx1, ty1);
            im.glVertex2f(x1, y1);
            
            im.glEnd();
            
        }
        
    }

}
