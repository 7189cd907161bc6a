/*
 * Exposes Game Maker style global functions as static wrappers over the shared Game.game instance,
 * mainly its room manager's EGL drawing context, font manager, dialog windows and the Audio clip
 * registry. The 2D and 3D draw calls set the texture and colour, push the modelview and texture
 * matrices, render a shared unit shape from EGL and pop the matrices again. The sprite and
 * background draws restore the previous colour afterwards, while draw_set_color, draw_set_alpha
 * and draw_healthbar change it for later calls. The message dialogs do not return until their own
 * dialog loop ends. A static map of weak clip references links sound_play's clones to sound_stop,
 * so stopping a sound by name also stops its live copies.
 */
package owg.lgm.core;

import audio.Audio;
import audio.Clip;

import com.jogamp.opengl.GL;

import java.awt.Rectangle;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import owg.lgm.core.dialog.DialogManager;
import owg.lgm.core.room.BackgroundInfo;
import owg.lgm.core.room.Room;
import owg.lgm.core.room.RoomManager;
import owg.lgm.core.room.TileInfo;
import owg.lgm.core.room.Transition;
import owg.lgm.core.room.ViewInfo;
import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;
import owg.waark.WFrame;
import owg.waark.WFrameManager;
import owg.waark.dataevent.WActionListener;
import owg.waark.layouts.WHorizontalLayout;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WButton;
import owg.waark.widgets.WLabel;
import owg.waark.widgets.WPanel;

/**
 * Game Maker style built-in functions.
 */
public class Monster {

    /**
     * Text alignment codes. Horizontal and vertical values share 0 to 2, so fa_left equals fa_top
     * and fa_center equals fa_middle.
     */
    public static final int
    fa_left = 0,
    fa_center = 1,
    fa_right = 2,

    fa_top = 0,
    fa_middle = 1,
    fa_bottom = 2;
    
    /**
     * Edge codes for draw_healthbar's anchor argument; they name the side the filled part grows
     * from.
     */
    public static final int
    anchor_left = 0,
    anchor_right = 1,
    anchor_top = 2,
    anchor_bottom = 3;

    /**
     * Colours are packed as ABGR, with red in the low byte and blue in bits 16 to 23, so c_red is
     * 0xff0000ff; make_color_rgb and draw_set_color use the same layout.
     */
    public static final int
    c_black  = 0xff000000,
    c_red    = 0xff0000ff,
    c_yellow = 0xff00ffff,
    c_green  = 0xff00ff00,
    c_cyan   = 0xffffff00,
    c_blue   = 0xffff0000,
    c_magenta= 0xffff00ff,
    c_white  = 0xffffffff,
    c_dkgray = 0xff404040,
    c_gray   = 0xff808080,
    c_ltgray = 0xffc0c0c0;

    /**
     * Game Maker blend-mode names mapped onto EGL BlendMode values, for use with
     * draw_set_blend_mode.
     */
    public static final BlendMode
    bm_add = BlendMode.ADD,
    bm_normal = BlendMode.NORMAL_PRE,
    bm_subtract = BlendMode.REVERSE_MULTIPLY;
    
    public static Sprite sprite_create_from_screen(int x0, int y0, int x1, int y1,
            boolean precise, boolean transparent, boolean smooth, boolean preload, int xorig, int yorig) {
        // The sprite's name is built from the requested rectangle, so two grabs of the same area
        // get equal names.
        Sprite spr = new Sprite("screenSprite("+x0+","+y0+","+x1+","+y1+")");
        spr.createFromScreen(x0, y0, x1, y1, precise, transparent, smooth, preload, xorig, yorig);
        // Pixels are loaded straight away only when preload is set; otherwise the sprite is
        // returned without this load call.
        if (preload) {
            spr.load();
        }
        return spr;
    }
    
    public static Sprite sprite_get(String name) {
        // Looks the name up among the sprites already registered with the game. An unknown name
        // prints a warning stack trace and returns null, which the draw functions accept and skip.
        Sprite spr = Game.game.sprites.sprites.get(name);
        if (spr == null) {
            new Throwable("Warning: Null sprite "+name).printStackTrace();
        }
        return spr;
    }

    public static Background background_get(String name) {
        Background bg = Game.game.backgrounds.backgrounds.get(name);
        if (bg == null) {
            new Throwable("Warning: Null background "+name).printStackTrace();
        }
        return bg;
    }
    
    /**
     * Packs the channels into the ABGR layout with full alpha; each channel is masked to 8 bits,
     * so make_color_rgb(255,128,0) gives 0xff0080ff and 256 wraps to 0.
     */
    public static int make_color_rgb(int r, int g, int b) {
        return 0xff000000 | ((b&0xff)<<16) | ((g&0xff)<<8) | (r&0xff);
    }
    
    public static void draw_set_color(int bgr) {
        // Only the RGB part of the EGL colour is set, so the alpha from draw_set_alpha is kept.
        Game.game.roomManager.getEGL().setRGB(ColorF.bgr(bgr));
    }
    
    public static void draw_set_alpha(double alpha) {
        Game.game.roomManager.getEGL().setAlpha((float)alpha);
    }

    public static void draw_set_blend_mode(BlendMode bm) {
        Game.game.roomManager.getEGL().setBlendMode(bm);
    }

    public static FontManager font() {
        return Game.game.fontManager;
    }
    
    public static void draw_set_font(String fontName, int style, int size, int color) {
        // Style and size go to the font manager while the colour goes to the shared EGL colour,
        // which is why later shape drawing also uses it.
        font().draw_set_font(fontName,style,size);
        draw_set_color(color);
    }
    
    public static void draw_text(double x, double y, String str) {
        font().draw_text(x, y, str);
    }
    
    public static void draw_sprite(Sprite spr, double image_index, double x, double y) {
        if (image_index == -1) {
            new Throwable("Warning: Image index -1 not supported");
        }
        if (spr == null) {
            new Throwable("Warning: Trying to draw null sprite!").printStackTrace();
            return;
        }
        EGL<?> egl = Game.game.roomManager.getEGL();
        // The caller's colour is saved because it is replaced with white for this sprite and must
        // be restored at the end.
        ColorF tmp = egl.getColor();
        egl.setColor(ColorF.WHITE);
        // Calc.cyclic wraps the frame index by the sprite's frame count before the texture is
        // chosen.
        egl.enableTexture2D
            (spr.getTexture(Calc.cyclic((int)image_index,spr.length())), spr.getTextureWidth(), spr.getTextureHeight());
        MatrixStack tm = egl.textureMatrix();
        MatrixStack mv = egl.modelviewMatrix();
        mv.push();
        // The sprite's origin is subtracted so that the point (x, y) lines up with the origin
        // rather than the top-left corner.
        mv.translated(x-spr.metadata.ORIGIN_X,y-spr.metadata.ORIGIN_Y,0);
        mv.scaled(spr.getWidth(), spr.getHeight(), 1);
        tm.push();
        // The texture can be larger than the image, so texture coordinates are scaled to the used
        // part: a 24 pixel wide image in a 32 pixel texture gives 0.75.
        tm.scalef((float)spr.getWidth()/spr.getTextureWidth(), (float)spr.getHeight()/spr.getTextureHeight(), 1);
        egl.nwSquare.render();
        tm.pop();
        mv.pop();
        egl.setColor(tmp);
    }

    /**
     * Draws a scaled, rotated and blended sprite at the given position.
     */
    public static void draw_sprite_ext
    (Sprite spr, double image_index, double x, double y,
            double image_xscale, double image_yscale, double image_angle, int image_blend, double image_alpha) {
        if (image_index == -1) {
            new Throwable("Warning: Image index -1 not supported");
        }
        if (spr == null) {
            new Throwable("Warning: Trying to draw null sprite!").printStackTrace();
            return;
        }
        EGL<?> egl = Game.game.roomManager.getEGL();
        ColorF tmp = egl.getColor();
        // Blend colour and alpha are combined into one EGL colour for this draw, and the caller's
        // colour is restored afterwards.
        egl.setColor(bgriaf(image_blend,image_alpha));
        egl.enableTexture2D
            (spr.getTexture(Calc.cyclic((int)image_index,spr.length())), spr.getTextureWidth(), spr.getTextureHeight());
        MatrixStack tm = egl.textureMatrix();
        MatrixStack mv = egl.modelviewMatrix();
        mv.push();
        // Translate, rotate, then offset by the scaled origin, so the sprite rotates and scales
        // about its origin point at (x, y).
        mv.translated(x,y,0);
        mv.rotated(Calc.toRad(image_angle),0,0,-1);
        mv.translated(-spr.metadata.ORIGIN_X*image_xscale,-spr.metadata.ORIGIN_Y*image_yscale,0);
        mv.scaled(spr.getWidth()*image_xscale, spr.getHeight()*image_yscale, 1);
        tm.push();
        tm.scalef((float)spr.getWidth()/spr.getTextureWidth(), (float)spr.getHeight()/spr.getTextureHeight(), 1);
        egl.nwSquare.render();
        tm.pop();
        mv.pop();
        egl.setColor(tmp);
    }

    /**
     * Turns a packed BGR int into a mutable ColorF and replaces its alpha with a, cast to float.
     */
    public static ColorF bgriaf(int bgr, double a) {
        return new ColorF.ColorFMutable(ColorF.bgrToFloat(bgr)).setAlpha((float)a);
    }

    public static void draw_background(Background back, double x, double y) {
        // Same as the extended form with unit scale, no rotation, white blend and full alpha.
        draw_background_ext(back,x,y,1,1,0,c_white,1);
    }

    /**
     * Draws a scaled, rotated and blended background at the given position.
     */
    public static void draw_background_ext
    (Background back, double x, double y,
            double xscale, double yscale, double rot, int color, double alpha) {
        if (back == null) {
            new Throwable("Warning: Trying to draw null background!").printStackTrace();
            return;
        }
        EGL<?> egl = Game.game.roomManager.getEGL();
        ColorF tmp = egl.getColor();
        egl.setColor(bgriaf(color,alpha));
        egl.enableTexture2D
            (back.getTexture(), back.getTextureWidth(), back.getTextureHeight());
        MatrixStack tm = egl.textureMatrix();
        MatrixStack mv = egl.modelviewMatrix();
        mv.push();
        mv.translated(x,y,0);
        // Unlike draw_sprite_ext there is no origin offset, so a background rotates about its
        // top-left corner at (x, y).
        mv.rotated(Calc.toRad(rot),0,0,-1);
        mv.scaled(back.getWidth()*xscale, back.getHeight()*yscale, 1);
        tm.push();
        tm.scalef((float)back.getWidth()/back.getTextureWidth(), (float)back.getHeight()/back.getTextureHeight(), 1);
        egl.nwSquare.render();
        tm.pop();
        mv.pop();
        egl.setColor(tmp);
    }

    public static void draw_rectangle(double x0, double y0, double x1, double y1, boolean outline) {
        // draw rectangle
        EGL<?> egl = Game.game.roomManager.getEGL();
        // Texturing is turned off so the rectangle takes the current EGL colour only.
        egl.disableTexture();
        ImmediateModeWrapper<?> im = egl.immediateMode();
        // The corners are listed around the perimeter, so the same four vertices form both the
        // closed outline and the filled fan.
        im.glBegin(false, outline?GL.GL_LINE_LOOP:GL.GL_TRIANGLE_FAN, 2, false, 0, 0);
        im.glVertex2d(x1, y1);
        im.glVertex2d(x1, y0);
        im.glVertex2d(x0, y0);
        im.glVertex2d(x0, y1);
        im.glEnd();
    }
    
    public static void draw_circle_color(double x, double y, double r, int innerColor, int outerColor, boolean outline) {
        // The current EGL alpha is applied to both the inner and outer colours, so draw_set_alpha
        // controls the gradient's opacity.
        float alpha = Game.game.roomManager.getEGL().getAlpha();
        ColorF outColor = bgriaf(outerColor,alpha);
        EGL<?> egl = Game.game.roomManager.getEGL();
        egl.disableTexture();
        ImmediateModeWrapper<?> im = egl.immediateMode();
        im.glBegin(false, outline?GL.GL_LINE_LOOP:GL.GL_TRIANGLE_FAN, 2, false, 4, 0);
        // A filled circle starts its fan at the centre in the inner colour, which gives the
        // gradient out to the rim.
        if (!outline) {
            im.glColor(bgriaf(innerColor,alpha));
            im.glVertex2d(x, y);
        }
        im.glColor(outColor);
        { final double o = 2*Math.PI*r;
            // The segment count grows with the circumference at about one per 4 pixels, with at
            // least 3: r = 10 gives o of about 62.8 and n = 18, one vertex every 20 degrees.
            final int n = (int)(3+o/4);
            double a = 0;
            final double ap = 2*Math.PI/n;
            // Filled mode emits n+1 rim points, the last at a full turn, to close the fan; outline
            // mode emits n, since a line loop closes itself.
            for (int i = outline?(n-1):n; i >= 0; i--) {
                // The sine term is subtracted, so a rising angle moves towards smaller y, matching
                // lengthdir_y.
                im.glVertex2d(x+r*Math.cos(a), y-r*Math.sin(a));
                a += ap;
            }
        }
        im.glEnd();
    }
    
    public static void draw_ellipse_color(double x0, double y0, double x1, double y1, int innerColor, int outerColor, boolean outline) {
        // The bounding box is converted to half-widths and a centre: (0,0)-(20,10) gives hr 10, vr
        // 5 and centre (10,5).
        final double hr = (x1-x0)/2;
        final double vr = (y1-y0)/2;
        final double x = x0+hr;
        final double y = y0+vr;
        float alpha = Game.game.roomManager.getEGL().getAlpha();
        ColorF outColor = bgriaf(outerColor,alpha);
        EGL<?> egl = Game.game.roomManager.getEGL();
        egl.disableTexture();
        ImmediateModeWrapper<?> im = egl.immediateMode();
        im.glBegin(false, outline?GL.GL_LINE_LOOP:GL.GL_TRIANGLE_FAN, 2, false, 4, 0);
        if (!outline) {
            im.glColor(bgriaf(innerColor,alpha));
            im.glVertex2d(x, y);
        }
        im.glColor(outColor);
        { final double o = 2*Math.PI*(hr+vr)/2;
            final int n = (int)(3+o/4);
            double a = 0;
            final double ap = 2*Math.PI/n;
            for (int i = outline?(n-1):n; i >= 0; i--) {
                im.glVertex2d(x+hr*Math.cos(a), y-vr*Math.sin(a));
                a += ap;
            }
        }
        im.glEnd();
    }

    /**
     * amount is a percentage 0-100
     */
    public static void draw_healthbar(double x0, double y0, double x1, double y1,
            double amount, int backcol, int mincol, int maxcol, int anchor, boolean showback, int border) {
        // The percentage becomes a 0 to 1 fraction that both the fill colour mix and the bar
        // length use.
        amount /= 100;
        if (showback) {
            draw_set_color(backcol);
            // The background is grown by border on every side and leaves backcol as the current
            // colour.
            draw_rectangle(x0-border,y0-border,x1+border,y1+border,false);
        }
        // The fill colour is mincol mixed with maxcol by the fraction, and it stays the current
        // RGB after the call returns.
        Game.game.roomManager.getEGL().setRGB
        (new ColorF.ColorFMutable(ColorF.bgrToFloat(mincol)).mix(new ColorF(ColorF.bgrToFloat(maxcol)), (float) amount));
        final double w = x1-x0;
        final double h = y1-y0; 
        // Only the four anchor codes draw a fill. For anchor_left with x0 = 0, x1 = 100 and amount
        // 50, the bar spans 0 to 50; any other anchor value draws the background alone.
        if (anchor == anchor_left) {
            draw_rectangle(x0,y0,x0+w*amount,y1,false);
        }
        else if (anchor == anchor_right) {
            draw_rectangle(x1-w*amount,y0,x1,y1,false);
        }
        else if (anchor == anchor_top) {
            draw_rectangle(x0,y0,x1,y0+h*amount,false);
        }
        else if (anchor == anchor_bottom) {
            draw_rectangle(x0,y1-h*amount,x1,y1,false);
        }
    }

    public static void show_message(String message) {
        // Each call builds its own DialogManager and window manager, and tears them down with
        // destroy once the loop ends.
        DialogManager man = new DialogManager(Game.game);
        WFrameManager w = man.man;
        WFrame f1 = new WFrame(w,"");
        WVerticalLayout layout = new WVerticalLayout(f1.getContentPanel());
        // The layout's stretch factors are set before the label is added and changed again before
        // the button.
        layout.cStretch[0] = 0;
        layout.cStretch[1] = 1;
        {
            WLabel label = new WLabel(w,message);
            label.alignment.set(Compass.CENTER);
            f1.getContentPanel().add(label);
        }
        layout.alignment = Compass.CENTER;
        layout.cStretch[0] = 1;
        layout.cStretch[1] = 0;
        WButton button = new WButton(w,"OK");
        // The window is not closeable, so the OK button's listener is the only close path set up
        // here.
        button.actionListeners.add((WActionListener)(e)->f1.close());
        f1.getContentPanel().add(button);
        f1.setMinimumContentSize(layout.getPreferredSize());
        f1.setResizable(false);
        f1.setCloseable(false);
        f1.center();
        f1.show();
        button.focus();
        // runLoop keeps this call inside the dialog's own loop, and only then does destroy run.
        man.runLoop();
        man.destroy();
    }

    /**
     * @param option1 Text of the first button, or null/empty to omit it
     * @param option2 Text of the second button, or null/empty to omit it
     * @param option3 Text of the third button, or null/empty to omit it
     * @return The button pressed (1-3)
     */
    public static int show_message_ext
    (String message, String option1, String option2, String option3) {

        DialogManager man = new DialogManager(Game.game);
        WFrameManager w = man.man;
        WFrame f1 = new WFrame(w,"");
        WVerticalLayout layout = new WVerticalLayout(f1.getContentPanel());
        layout.cStretch[0] = 0;
        layout.cStretch[1] = 1;
        {
            WLabel label = new WLabel(w,message);
            label.alignment.set(Compass.CENTER);
            f1.getContentPanel().add(label);
        }
        layout.alignment = Compass.CENTER;
        layout.cStretch[0] = 1;
        layout.cStretch[1] = 0;
        {
            WPanel buttonPanel = new WPanel(w);
            WHorizontalLayout buttonLayout = new WHorizontalLayout(buttonPanel);
            buttonLayout.cStretch[0] = 1;
            buttonLayout.cStretch[1] = 1;
            {
                // Defaults to 1. Each listener writes the button's fixed slot number, so an empty
                // slot keeps the numbering: ("Yes", "", "No") returns 3 for No.
                final int[] result = new int[]{1};
                WButton focus = null;
                String[] options = new String[]{option1,option2,option3};
                for (int i = 0; i < 3; i++) {
                    if (options[i] == null || options[i].isEmpty()) continue;
                    final int j = i;
                    WButton button = new WButton(w,options[i]);
                    // The first button that is actually present gets keyboard focus when the
                    // dialog opens.
                    if (focus == null) {
                        focus = button;
                    }
                    button.actionListeners.add((WActionListener)(e)->{result[0]=j+1;f1.close();});
                    buttonPanel.add(button);
                }
                if (focus == null) {
                    // With all three options null or empty there would be nothing that closes the
                    // dialog, so the call refuses before showing it.
                    throw new RuntimeException
                    ("Cannot show an option message with no options!");
                }
                
                f1.getContentPanel().add(buttonPanel);
                f1.setMinimumContentSize(layout.getPreferredSize());
                f1.setResizable(false);
                f1.setCloseable(false);
                f1.center();
                f1.show();
                focus.focus();
                man.runLoop();
                man.destroy();
                return result[0];
            }
        }
    }

    /**
     * @return Whether yes was pressed
     */
    public static boolean show_question(String message) {
        // The second option is empty, so No returns 3 and only a result of 1 counts as yes.
        if (show_message_ext(message,"Yes","","No") == 1) return true;
        return false;
    }

    public static void d3d_start() {
        // Enables depth testing and perspective mode, then turns on alpha testing with a 1/256
        // threshold.
        d3d_set_hidden(true);
        d3d_set_perspective(true);
        Game.game.roomManager.getEGL().setAlphaTestEnabled(true);
        Game.game.roomManager.getEGL().setAlphaTestThreshold(1f/256f);
    }

    public static void d3d_end() {
        d3d_set_hidden(false);
        d3d_set_perspective(false);
        d3d_set_hidden(false);
        Game.game.roomManager.getEGL().setAlphaTestEnabled(false);
        Game.game.roomManager.getEGL().setFogEnabled(false);
    }

    public static void d3d_set_fog(boolean enable, int color, double near, double far) {
        EGL<?> egl = Game.game.roomManager.getEGL();
        egl.setFogEnabled(enable);
        egl.setFog(ColorF.bgr(color),(float)near,(float)far);
    }
    
    public static void d3d_set_hidden(boolean enable) {
        EGL<?> egl = Game.game.roomManager.getEGL();
        // The depth function is always set to GL_LEQUAL, even when disabling, so a later enable
        // uses it.
        egl.setDepthFunc(GL.GL_LEQUAL);
        egl.setDepthTestEnabled(enable);
    }
    
    public static void d3d_set_culling(boolean enable) {
        EGL<?> egl = Game.game.roomManager.getEGL();
        egl.setCullFaceEnabled(enable);
        // When culling is enabled, front faces rather than back faces are the ones culled.
        egl.setCullFace(GL.GL_FRONT);
    }
    
    public static void d3d_set_perspective(boolean enable) {
        Game.game.roomManager.setPerspectiveMode(enable);
    }

    public static void d3d_set_projection_ortho(double x, double y, double w, double h, double angle) {
        EGL<?> egl = Game.game.roomManager.getEGL();
        egl.projectionMatrix().identity();
        egl.projectionMatrix()
        .ortho((float)x,(float)(x+w),(float)(y+h),(float)y,(float)-(0x1<<16),(float)((0x1<<16)-1));
        if (angle != 0) {
            // The projection is already replaced when a nonzero angle throws, but the modelview is
            // not yet reset.
            throw new UnsupportedOperationException("Ortho angle "+angle+" not implemented!");
        }
        egl.modelviewMatrix().identity();
    }

    public static void d3d_set_projection
    (double xfrom, double yfrom, double zfrom,
            double xto, double yto, double zto,
            double xup, double yup, double zup
            ) {
        EGL<?> egl = Game.game.roomManager.getEGL();
        egl.projectionMatrix().identity();
        egl.projectionMatrix()
        .perspective(0.5890486f,
                Game.game.roomManager.getPreferredWidth()
                / Game.game.roomManager.getPreferredHeight(),
                1f,(float)(0x1<<16));
        egl.modelviewMatrix().identity();
        // The x axis is mirrored before the lookAt view transform is multiplied in.
        egl.modelviewMatrix().scalef(-1,1,1);
        egl.modelviewMatrix().lookAt(
                new V3D(xfrom, yfrom, zfrom),
                new V3D(xto, yto, zto),
                new V3D(xup, yup, zup));
    }

    /**
     * The texture coordinate is set before the vertex because immediate mode attaches the current
     * attributes when a vertex is emitted.
     */
    public static void d3d_vertex_texture(ImmediateModeWrapper<?> im, double x, double y, double z, double s, double t) {
        im.glTexCoord2d(s, t);
        im.glVertex3d(x, y, z);
    }

    public static void d3d_draw_wall
    (double x0, double y0, double z0, double x1, double y1, double z1,
            Texture tex, int texIndex, double hrepeat, double vrepeat) {
        // Only the horizontal length is checked; two endpoints sharing x and y give a degenerate
        // wall that is skipped with a warning.
        double d = Calc.dist(x0,y0,x1,y1);
        if (d == 0) {
            new Throwable("Warning: d3d_draw_wall with zero length: "+
                    Calc.toString(x0,y0,z0,x1,y1,z1)).printStackTrace();
            return;
        }
        EGL<?> egl = Game.game.roomManager.getEGL();
        if (tex == null) egl.disableTexture();
        else egl.enableTexture2D
        (tex.getTexture(texIndex), tex.getTextureWidth(), tex.getTextureHeight());
        egl.modelviewMatrix().push();
        float dx = (float)((x1-x0)/2);
        float dy = (float)((y1-y0)/2);
        // The first and third columns carry half the x and y spans (dy negated in the third), the
        // second half the z span, and the fourth the centre, mapping egl.unitSquare onto the wall.
        float[] multiplier = new float[]{
                dx,0,dx,(float)((x0+x1)/2),
                dy,0,-dy,(float)((y0+y1)/2),
                0,(float)(z1-z0)/2,0,(float)((z0+z1)/2),
                0,0,0,1,
        };
        egl.modelviewMatrix().mult(multiplier);
        egl.textureMatrix().push();
        // Texture coordinates are multiplied by the repeat counts, so hrepeat 3 spans three times
        // the normal coordinate range across the wall.
        egl.textureMatrix().scaled(hrepeat, vrepeat, 1);
        egl.unitSquare.render();
        egl.textureMatrix().pop();
        egl.modelviewMatrix().pop();
    }

    public static void d3d_draw_floor
    (double x0, double y0, double z0, double x1, double y1, double z1,
            Texture tex, int texIndex, double hrepeat, double vrepeat) {
        // A floor is measured in the x-z plane, so a zero x and z extent is skipped whatever the y
        // values.
        double d = Calc.dist(x0,z0,x1,z1);
        if (d == 0) {
            new Throwable("Warning: d3d_draw_wall with zero width: "+
                    Calc.toString(x0,y0,z0,x1,y1,z1)).printStackTrace();
            return;
        }
        EGL<?> egl = Game.game.roomManager.getEGL();
        if (tex == null) egl.disableTexture();
        else egl.enableTexture2D
        (tex.getTexture(texIndex), tex.getTextureWidth(), tex.getTextureHeight());
        egl.modelviewMatrix().push();
        float dx = (float)((x1-x0)/2);
        float dz = (float)((z1-z0)/2);
        // Same scheme as the wall with y and z swapped: x and z half-spans shape the surface, and
        // the y span goes into the second column.
        float[] multiplier = new float[]{
                dx,0,dz,(float)((x0+x1)/2),
                0,(float)(y1-y0)/2,0,(float)((y0+y1)/2),
                -dz,0,dx,(float)((z0+z1)/2),
                0,0,0,1,
        };
        egl.modelviewMatrix().mult(multiplier);
        egl.textureMatrix().push();
        egl.textureMatrix().scaled(hrepeat, vrepeat, 1);
        egl.unitSquare.render();
        egl.textureMatrix().pop();
        egl.modelviewMatrix().pop();
    }

    public static void d3d_draw_block
    (double x0, double y0, double z0, double x1, double y1, double z1,
            Texture tex, int texIndex, double hrepeat, double vrepeat) {
        EGL<?> egl = Game.game.roomManager.getEGL();
        if (tex == null) egl.disableTexture();
        else egl.enableTexture2D
        (tex.getTexture(texIndex), tex.getTextureWidth(), tex.getTextureHeight());
        egl.modelviewMatrix().push();
        // Translating to the centre and scaling by half-extents fits a cube spanning -1 to 1 on
        // each axis exactly to the box from (x0,y0,z0) to (x1,y1,z1).
        egl.modelviewMatrix().translated((x0+x1)/2,(y0+y1)/2,(z0+z1)/2);
        egl.modelviewMatrix().scaled((x1-x0)/2,(y1-y0)/2,(z1-z0)/2);
        egl.textureMatrix().push();
        egl.textureMatrix().scaled(hrepeat, vrepeat, 1);
        egl.unitCube.render();
        egl.textureMatrix().pop();
        egl.modelviewMatrix().pop();
    }

    /** Returns the mouse's x position in room-relative pixels. */
    public static double mouse_x() {
        RoomManager man = Game.game.roomManager;
        Rectangle r = man.getWindowViewport();
        int vi = man.getViewIndex();
        // Maps a window pixel into the current view. With viewport x 80 and width 1280, preferred
        // width 640, mouse 400 and view x 100, the result is 100 + 320*640/1280 = 260.
        return man.getXView(vi) + (Game.game.in.mouseX()-r.x)*man.getPreferredWidth()/r.getWidth();
    }

    /** Returns the mouse's y position in room-relative pixels. */
    public static double mouse_y() {
        RoomManager man = Game.game.roomManager;
        Rectangle r = man.getWindowViewport();
        int vi = man.getViewIndex();
        // Same mapping for y, using the viewport's top and height and the view's y offset.
        return man.getYView(vi) + (Game.game.in.mouseY()-r.y)*man.getPreferredHeight()/r.height;
    }
    
    /**
     * A direction in degrees from point 1 to point 2.
     */
    public static double point_direction(double x0, double y0, double x1, double y1) {
        return Calc.toDeg(Calc.dir(x0,y0,x1,y1));
    }
    
    /**
     * The distance in pixels from point 1 to point 2.
     */
    public static double point_distance(double x0, double y0, double x1, double y1) {
        return Calc.dist(x0,y0,x1,y1);
    }
    
    public static double lengthdir_x(double len, double dir) {
        return Math.cos(Calc.toRad(dir)) * len;
    }
    
    public static double lengthdir_y(double len, double dir) {
        // Negated so direction 90 points towards smaller y: lengthdir_y(10, 90) is -10, the same
        // convention as point_direction and the circle drawing.
        return -Math.sin(Calc.toRad(dir)) * len;
    }
    
    public static BackgroundInfo background(int index) {
        // Indexes the current room instance's background array directly, so an index outside it
        // throws ArrayIndexOutOfBoundsException.
        return room().instance.backgrounds[index];
    }

    public static void background_color(int color) {
        room().instance.backgroundColor = color;
    }

    /**
     * Returns the TileInfo of the given id.
     */
    public static TileInfo tile(int id) {
        return room().instance.getTileByID(id);
    }

    public static Room room() {
        return Game.game.roomManager.getRoom();
    }
    
    public static int room_width() {
        return room().metadata.WIDTH;
    }

    public static int room_height() {
        return room().metadata.HEIGHT;
    }
    
    public static void screen_refresh() {
        Game.game.roomManager.refreshScreen();
    }
    
    public static double fps() {
        return Game.game.roomManager.getFPS();
    }
    
    public static int floor(double value) {
        return (int)Math.floor(value);
    }
    
    /**
     * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2, and the long result is cast
     * to int.
     */
    public static int round(double value) {
        return (int)Math.round(value);
    }
    
    public static int ceil(double value) {
        return (int)Math.ceil(value);
    }
    
    public static double random(double max) {
        // Returns a value from 0 inclusive up to max exclusive.
        return Math.random()*max;
    }
    
    public static void sleep(long time) {
        Calc.forceSleep(time);
    }

    /**
     * Zero means no transition.
     */
    public static void transition_kind(int kind) {
        Transition t;
        // Kind 1 selects the first directional transition; larger or negative kinds are passed
        // through Calc.cyclic against the array length.
        if (kind == 0) {
            t = null;
        }
        else {
            t = Transition.directional[Calc.cyclic(kind-1,Transition.directional.length)];
        }
        Game.game.roomManager.setTransition(t);
    }
    
    public static void room_goto(String roomName) {
        RoomManager man = Game.game.roomManager;
        man.setRoom(man.getRoom(roomName));
    }
    
    public static void room_goto_next() {
        RoomManager man = Game.game.roomManager;
        man.setRoom(man.getNextRoom());
    }

    public static void room_goto_previous() {
        RoomManager man = Game.game.roomManager;
        man.setRoom(man.getPreviousRoom());
    }

    public static void room_restart() {
        RoomManager man = Game.game.roomManager;
        // Restarting just sets the current room again.
        man.setRoom(man.getRoom());
    }
    
    public static void game_end() {
        Game.game.exit();
    }
    
    public static void game_restart() {
        RoomManager man = Game.game.roomManager;
        // The manager is reset and the globals replaced before the first room is entered, so that
        // room starts with fresh globals.
        man.reset();
        Game.game.newGlobals();
        man.setRoom(man.getFirstRoom());
    }

    public static ViewInfo view(int index) {
        return room().instance.views[index];
    }

    /**
     * Maps a sound name to weak references to the clones sound_play has made, so sound_stop can
     * reach copies that are still alive while finished ones can be garbage-collected.
     */
    private static LinkedHashMap<String,ArrayList<WeakReference<Clip>>>
    clipClones = new LinkedHashMap<String,ArrayList<WeakReference<Clip>>>();
    private static void appendClone(Clip c) {
        ArrayList<WeakReference<Clip>> clones = clipClones.get(c.name);
        if (clones == null) {
            clones = new ArrayList<WeakReference<Clip>>();
            clipClones.put(c.name,clones);
        }
        // References whose clip has been collected are pruned on every add, so one name's list
        // does not keep growing with dead entries.
        Iterator<WeakReference<Clip>> it = clones.iterator();
        while (it.hasNext()) {
            WeakReference<Clip> w = it.next();
            if (w.get() == null) {
                it.remove();
            }
        }
        clones.add(new WeakReference<Clip>(c));
    }

    
    public static void sound_play(String name, boolean clone) {
        Clip c = Audio.getClip(name);
        if (c == null) {
            throw new RuntimeException("No such sound: "+name);
        }
        if (clone) {
            // Cloning lets the same sound overlap with itself; without it the shared clip is
            // restarted instead.
            c = c.clone();
            appendClone(c);
        }
        c.setLooping(false);
        c.play();
    }
    
    public static void sound_play(String name) {
        sound_play(name,true);
    }
    
    public static void sound_loop(String name) {
        Clip c = Audio.getClip(name);
        if (c == null) {
            throw new RuntimeException("No such sound: "+name);
        }
        // Looping uses the shared clip rather than a clone, so sound_stop on the same name stops
        // it directly.
        c.setLooping(true);
        c.play();
    }
    
    public static void sound_stop(String name) {
        Clip c = Audio.getClip(name);
        if (c == null) {
            throw new RuntimeException("No such sound: "+name);
        }
        // The shared clip is stopped first, then every clone still alive; cleared references are
        // dropped along the way.
        c.stop();
        ArrayList<WeakReference<Clip>> clones = clipClones.get(name);
        if (clones != null) {
            Iterator<WeakReference<Clip>> it = clones.iterator();
            while (it.hasNext()) {
                WeakReference<Clip> w = it.next();
                c = w.get();
                if (c == null) {
                    it.remove();
                }
                else {
                    c.stop();
                }
            }
        }
    }
    
    public static void sound_stop_all() {
        // Stops everything through the Audio instance, including clones, without touching
        // clipClones; cleared entries are pruned by later calls.
        Audio.audio.stopAll();
    }
    
    public static void sound_volume(String name, double value) {
        Clip c = Audio.getClip(name);
        c.setPosition(null,value);
    }
}
