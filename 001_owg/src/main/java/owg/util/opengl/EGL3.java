/*
 * Implements the EGL drawing layer on a GL3 context by keeping a CPU-side shadow of render state
 * in an Attribs object and sending each change to GL as soon as it is set. Setters write one field
 * group of the live Attribs and call that group's apply method. State the shaders consume (color,
 * normal, texture coordinate, fog, alpha-test threshold) goes to the current ShaderProgram, not to
 * fixed-function GL. Optional shader features form an EnumSet of PP, and each combination selects
 * one of 16 default programs built in the constructor. pushAttribs saves a deep copy with a bit
 * mask, and popAttribs and resetAttribs merge that copy with the live state, then diff it so only
 * the GL state that differs is re-issued.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES1;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLES2;
import com.jogamp.opengl.GLException;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Stack;

import owg.util.Calc;
import owg.util.ClassPathStream;
import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.models.DLF;
import owg.util.opengl.models.DLS;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.HPRS;
import owg.util.opengl.models.VAF;
import owg.util.opengl.models.VAS;
import owg.util.opengl.models.VBOF;
import owg.util.opengl.models.VBOS;

/**
 * Holds one live Attribs in the field attribs. apply(false) diffs against it, so GL calls made
 * directly on the context, bypassing these setters, make later diffs skip calls that are needed.
 */
public class EGL3 extends EGL<GL3> {

  /**
   * Length of every per-slot texture array in Attribs. Slot indices passed to enableTexture,
   * disableTexture or the size getters must be 0 to 3, or array indexing throws.
   */
  public static final int NUM_TEXTURE_SLOTS = 4;
  
  /**
   * Shadow copy of render state. Each field group has an apply method that pushes just that group
   * to GL or to the current program. apply(force) re-issues only the groups that differ from
   * egl.attribs, the copy the context currently reflects.
   */
  static class Attribs {

    /**
     * Transient so the Kryo copy in clone skips them; clone then puts the same references back by
     * hand.
     */
    private transient EGL3 egl;
    private transient GL3 gl;

    /**
     * Optional shader features. Their bits, through indexOf, choose which default program
     * useDefaultProgram binds.
     */
    EnumSet<PP> features = EnumSet.noneOf(PP.class);

    /**
     * origColor keeps the color as given. premulColor holds the same color with RGB multiplied by
     * alpha, and getActiveColor picks one of the two according to the blend mode.
     */
    final ColorF.ColorFMutable origColor = ColorF.WHITE.getMutableCopy();
    final ColorF.ColorFMutable premulColor = ColorF.WHITE.getMutableCopy();

    /**
     * Makes no GL call itself: the current program reads the stored color through
     * updateDefaultColor, and with no program nothing happens.
     */
    void applyColor() {

      if (currentProgram != null) {
        currentProgram.updateDefaultColor();
      }

    }

    final V3F currentNormal = new V3F(0, 0, 1);

    void applyNormal() {

      if (currentProgram != null) {
        currentProgram.updateDefaultNormal();
      }

    }

    /**
     * The s, t, r and q texture coordinates, which setTexCoord writes together.
     */
    final float[] currentTexCoord = new float[]{0, 0, 0, 0};

    void applyTexCoord() {

      if (currentProgram != null) {
        currentProgram.updateDefaultTexCoord();
      }

    }

    /**
     * Per-slot binding state. The target and texture name are sent to GL; width, height and depth
     * are only stored for the size getters.
     */
    int[] currentTextureTarget = new int[NUM_TEXTURE_SLOTS];
    int[] currentTexture = new int[NUM_TEXTURE_SLOTS];
    int[] currentTextureWidth = new int[NUM_TEXTURE_SLOTS];
    int[] currentTextureHeight = new int[NUM_TEXTURE_SLOTS];
    int[] currentTextureDepth = new int[NUM_TEXTURE_SLOTS];

    /**
     * Leaves the active texture unit switched to index, so code that needs a particular unit
     * active afterwards must select it again.
     */
    void applyTexture(int index) {

      gl.glActiveTexture(GL2ES2.GL_TEXTURE0 + index);
      gl.glBindTexture(currentTextureTarget[index], currentTexture[index]);

    }

    /**
     * Zero is the default framebuffer.
     */
    int currentFramebuffer = 0;

    void applyFramebuffer() {

      gl.glBindFramebuffer(GLES2.GL_FRAMEBUFFER, currentFramebuffer);

    }

    /**
     * Must be non-null whenever applyProgram or apply runs, because both dereference it.
     */
    transient ShaderProgram currentProgram;

    /**
     * Also records the program on egl.program so the outer class can see which one is bound.
     */
    void applyProgram() {

      gl.glUseProgram(currentProgram.program);
      egl.program = currentProgram;

    }

    /**
     * Compares by object identity against the default programs, so any other program object counts
     * as non-default, including nullProgram.
     */
    boolean isDefaultProgram() {

      // check for base program pointer
      for (int i = 0; i < egl.defaultShaderPrograms.length; i++) {

        if (currentProgram == egl.defaultShaderPrograms[i]) {
          return true;
        }

      }

      return false;

    }

    int currentCullFace = GL.GL_BACK;
    boolean cullFaceEnabled = false;

    /**
     * The face is sent even while culling is disabled, so enabling culling later uses the stored
     * face.
     */
    void applyCullFace() {

      gl.glCullFace(currentCullFace);

      if (cullFaceEnabled) {
        gl.glEnable(GL.GL_CULL_FACE);
      } else {
        gl.glDisable(GL.GL_CULL_FACE);
      }

    }

    final Rectangle viewport = new Rectangle();

    void applyViewport() {

      gl.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);

    }

    final Rectangle scissor = new Rectangle();
    boolean scissorEnabled = false;

    /**
     * The rectangle is sent even while the test is off, so only the flag has to change to turn
     * clipping on.
     */
    void applyScissor() {

      gl.glScissor(scissor.x, scissor.y, scissor.width, scissor.height);

      if (scissorEnabled) {
        gl.glEnable(GL.GL_SCISSOR_TEST);
      } else {
        gl.glDisable(GL.GL_SCISSOR_TEST);
      }

    }

    BlendMode blendMode = BlendMode.NORMAL_PRE;

    /**
     * REPLACE is handled by switching blending off, so its factors are never sent; every other
     * mode enables blending with its own src and dst factors.
     */
    void applyBlendMode() {

      if (blendMode == BlendMode.REPLACE) {
        gl.glDisable(GL.GL_BLEND);
      } else {
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(blendMode.src, blendMode.dst);
      }

    }

    boolean stencilTestEnabled = false;

    void applyStencilTest() {

      if (stencilTestEnabled) {
        gl.glEnable(GL.GL_STENCIL_TEST);
      } else {
        gl.glDisable(GL.GL_STENCIL_TEST);
      }

    }

    /**
     * A mask of -1 compares every stencil bit. With GL_ALWAYS and ref 0 as defaults, every
     * fragment passes.
     */
    int stencilFunc = GL.GL_ALWAYS;
    int stencilFuncRef = 0;
    int stencilFuncMask = -1;

    void applyStencilFunc() {

      gl.glStencilFunc(stencilFunc, stencilFuncRef, stencilFuncMask);

    }

    /**
     * GL_KEEP in all three cases leaves the stencil buffer unchanged.
     */
    int stencilOpZPass = GL.GL_KEEP;
    int stencilOpFail = GL.GL_KEEP;
    int stencilOpZFail = GL.GL_KEEP;

    void applyStencilOp() {

      // GL takes the arguments in the order fail, depth-fail, depth-pass, which differs from the
      // order the fields are declared in.
      gl.glStencilOp(stencilOpFail, stencilOpZFail, stencilOpZPass);

    }

    /**
     * -1 allows writes to every stencil bit.
     */
    int stencilMask = -1;

    void applyStencilMask() {

      gl.glStencilMask(stencilMask);

    }

    boolean depthTestEnabled = false;
    int depthFunc = GL.GL_LESS;

    /**
     * The compare function is sent even while depth testing is disabled, matching how cull face
     * and scissor are handled.
     */
    void applyDepthTest() {

      gl.glDepthFunc(depthFunc);

      if (depthTestEnabled) {
        gl.glEnable(GL.GL_DEPTH_TEST);
      } else {
        gl.glDisable(GL.GL_DEPTH_TEST);
      }

    }

    float fogNear = 0;
    float fogFar = 1;
    ColorF.ColorFMutable fogColor = ColorF.BLACK.getMutableCopy();

    /**
     * Fog values are uniforms of the current program, not GL state, so they reach only that
     * program. In apply, the program is switched before fog is sent so these uniforms land on the
     * new one.
     */
    void applyFog() {

      if (currentProgram != null) {
        currentProgram.enableUniform4fv("fogColor", fogColor.c, 0);
        currentProgram.enableUniform1f("fogNear", fogNear);
        currentProgram.enableUniform1f("fogFar", fogFar);
      }

    }

    /**
     * Sent as a uniform like fog, so it reaches only the program that is current when it is
     * applied.
     */
    float alphaTestThreshold = 1;

    void applyAlphaTestThreshold() {

      if (currentProgram != null) {
        currentProgram.enableUniform1f("alphaTestThreshold", alphaTestThreshold);
      }

    }

    boolean redMask = true;
    boolean greenMask = true;
    boolean blueMask = true;
    boolean alphaMask = true;

    void applyColorMask() {

      gl.glColorMask(redMask, greenMask, blueMask, alphaMask);

    }

    boolean depthMask = true;

    void applyDepthMask() {

      gl.glDepthMask(depthMask);

    }

    boolean lineSmoothing = false;

    /**
     * GL_LINE_SMOOTH is toggled here, but the width already sent is not re-clamped; the next
     * applyLineWidth clamps against the range that matches the new setting.
     */
    void applyLineSmoothing() {

      if (lineSmoothing) {
        gl.glEnable(GL2ES1.GL_LINE_SMOOTH);
      } else {
        gl.glDisable(GL2ES1.GL_LINE_SMOOTH);
      }

    }

    float lineWidth = 1;

    /**
     * Clamps to the range the driver reported in the EGL3 constructor, choosing the smooth or
     * aliased range by lineSmoothing. For example, with an aliased range of 1 to 1, a width of 3
     * is sent as 1.
     */
    void applyLineWidth() {

      if (lineSmoothing) {
        gl.glLineWidth(Calc.limit(lineWidth, egl.MIN_SMOOTH_LINE_WIDTH, egl.MAX_SMOOTH_LINE_WIDTH));
      } else {
        gl.glLineWidth(Calc.limit(lineWidth, egl.MIN_ALIASED_LINE_WIDTH, egl.MAX_ALIASED_LINE_WIDTH));
      }

    }

    float pointSize = 1;

    void applyPointSize() {

      gl.glPointSize(pointSize);

    }

    int polygonMode = GL3.GL_FILL;

    void applyPolygonMode() {

      // One mode is applied to both front and back faces.
      gl.glPolygonMode(GL.GL_FRONT_AND_BACK, polygonMode);

    }

    float polygonOffsetFactor = 0;
    float polygonOffsetUnits = 0;

    /**
     * Fill offset is enabled only when factor or units is nonzero, but both values are sent either
     * way.
     */
    void applyPolygonOffset() {

      if (polygonOffsetFactor == 0 && polygonOffsetUnits == 0) {
        gl.glDisable(GL2ES2.GL_POLYGON_OFFSET_FILL);
      } else {
        gl.glEnable(GL2ES2.GL_POLYGON_OFFSET_FILL);
      }

      gl.glPolygonOffset(polygonOffsetFactor, polygonOffsetUnits);

    }

    /**
     * Deep copy through Kryo for pushAttribs. The transient references are then shared rather than
     * copied, so the copy works with the same EGL, context and program object.
     */
    @Override
    public Attribs clone() {
      Attribs copy = KryoInstance.kryo(null).copy(this);
      copy.egl = egl;
      copy.gl = gl;
      copy.currentProgram = currentProgram;
      return copy;
    }

    /**
     * With force false, each group is compared with egl.attribs and only changed groups call GL,
     * so egl.attribs must still be the state GL holds when this runs; popAttribs and resetAttribs
     * replace attribs only afterwards. The program is applied first because fog and alpha-test
     * values go to the current program. Color, normal and texture coordinate have no step here.
     */
    void apply(boolean force) {

      // Programs are compared by GL handle, not by object identity. With force true the
      // short-circuit never reads egl.attribs.
      if (force || (egl.attribs.currentProgram.program != currentProgram.program)) {
        applyProgram();
      }

      for (int tex = 0; tex < EGL3.NUM_TEXTURE_SLOTS; ++tex) {
        // A slot is rebound when either its texture name or its target differs.
        if (force || (egl.attribs.currentTexture[tex] != currentTexture[tex])
                || (egl.attribs.currentTextureTarget[tex] != currentTextureTarget[tex])) {

          applyTexture(tex);

        }
      }

      if (force || (!egl.attribs.fogColor.equals(fogColor)
              || (egl.attribs.fogNear != fogNear)
              || (egl.attribs.fogFar != fogFar))) {
        applyFog();
      }

      if (force || egl.attribs.alphaTestThreshold != alphaTestThreshold) {
        applyAlphaTestThreshold();
      }

      if (force || (egl.attribs.currentFramebuffer != currentFramebuffer)) {
        applyFramebuffer();
      }
      if (force || (egl.attribs.currentCullFace != currentCullFace)
              || (egl.attribs.cullFaceEnabled != cullFaceEnabled)) {
        applyCullFace();
      }

      if (force || !egl.attribs.scissor.equals(scissor)
              || egl.attribs.scissorEnabled != scissorEnabled) {
        applyScissor();
      }

      if (force || !egl.attribs.viewport.equals(viewport)) {
        applyViewport();
      }

      if (force || egl.attribs.blendMode != blendMode) {
        applyBlendMode();
      }

      if (force || (egl.attribs.stencilFunc != stencilFunc)
              || egl.attribs.stencilFuncRef != stencilFuncRef
              || egl.attribs.stencilFuncMask != stencilFuncMask) {
        applyStencilFunc();
      }

      if (force || (egl.attribs.stencilOpFail != stencilOpFail)
              || (egl.attribs.stencilOpZFail != stencilOpZFail)
              || (egl.attribs.stencilOpZPass != stencilOpZPass)) {
        applyStencilOp();
      }

      if (force || (egl.attribs.stencilMask != stencilMask)) {
        applyStencilMask();
      }

      if (force || (egl.attribs.stencilTestEnabled != stencilTestEnabled)) {
        applyStencilTest();
      }

      if (force || (egl.attribs.depthFunc != depthFunc)
              || egl.attribs.depthTestEnabled != depthTestEnabled) {
        applyDepthTest();
      }
      if (force || (egl.attribs.redMask != redMask
              || egl.attribs.greenMask != greenMask
              || egl.attribs.blueMask != blueMask
              || egl.attribs.alphaMask != alphaMask)) {
        applyColorMask();
      }
      if (force || (egl.attribs.depthMask != depthMask)) {
        applyDepthMask();
      }

      if (force || (egl.attribs.lineSmoothing != lineSmoothing)) {
        applyLineSmoothing();
      }

      if (force || (egl.attribs.lineWidth != lineWidth)) {
        applyLineWidth();
      }

      if (force || (egl.attribs.pointSize != pointSize)) {
        applyPointSize();
      }

      if (force || (egl.attribs.polygonMode != polygonMode)) {
        applyPolygonMode();
      }

      if (force || (egl.attribs.polygonOffsetFactor != polygonOffsetFactor)
              || (egl.attribs.polygonOffsetUnits != polygonOffsetUnits)) {
        applyPolygonOffset();
      }

    }

    /**
     * Deprecated no-arg constructor marked for KryoInstance. It leaves egl, gl and currentProgram
     * null, and clone fills them in on the copy.
     */
    @Deprecated
    @KryoInstance.K
    Attribs() {
    }

    /**
     * Starts from defaults: the feature-free default program, and the white 1x1 texture on the 2D
     * target in every slot. egl.defaultShaderPrograms and egl.whiteTexture must already be set.
     */
    Attribs(EGL3 egl) {

      this.egl = egl;
      this.gl = egl.getGL();

      currentProgram = egl.defaultShaderPrograms[0];
      Arrays.fill(currentTextureTarget, GL.GL_TEXTURE_2D);
      Arrays.fill(currentTexture, egl.whiteTexture);
      Arrays.fill(currentTextureWidth, 1);
      Arrays.fill(currentTextureHeight, 1);
      Arrays.fill(currentTextureDepth, 1);

    }

    @Override
    public String toString() {
      // stencilMask is printed in binary, so the default -1 shows as 32 ones.
      return "" + getClass().getSimpleName() + ":"
              + " features = " + features
              + " viewport = " + viewport
              + " currentTextureTarget = " + Arrays.toString(currentTextureTarget)
              + " currentTexture = " + Arrays.toString(currentTexture)
              + " currentTextureWidth = " + Arrays.toString(currentTextureWidth)
              + " currentTextureHeight = " + Arrays.toString(currentTextureHeight)
              + " currentTextureDepth = " + Arrays.toString(currentTextureDepth)
              + " currentFramebuffer = " + currentFramebuffer
              + " currentProgram = " + currentProgram
              + " currentCullFace = " + currentCullFace
              + " cullFaceEnabled = " + cullFaceEnabled
              + " scissorEnabled = " + scissorEnabled
              + " scissor = " + scissor
              + " blendMode = " + blendMode
              + " stencilTestEnabled = " + stencilTestEnabled
              + " stencilFunc = " + stencilFunc
              + " stencilFuncRef = " + stencilFuncRef
              + " stencilFuncMask = " + stencilFuncMask
              + " stencilOpZPass = " + stencilOpZPass
              + " stencilOpFail = " + stencilOpFail
              + " stencilOpZFail = " + stencilOpZFail
              + " stencilMask = " + Integer.toBinaryString(stencilMask)
              + " depthTestEnabled = " + depthTestEnabled
              + " depthFunc = " + depthFunc
              + " redMask = " + redMask
              + " greenMask = " + greenMask
              + " blueMask = " + blueMask
              + " alphaMask = " + alphaMask
              + " depthMask = " + depthMask
              + " alphaTestThreshold = " + alphaTestThreshold
              + " currentColor(orig) = " + origColor
              + " currentColor(premul) = " + premulColor
              + " currentNormal = " + currentNormal
              + " currentTexCoord = " + Arrays.toString(currentTexCoord)
              + " fogNear = " + fogNear
              + " fogFar = " + fogFar
              + " fogColor = " + fogColor
              + " lineSmoothing = " + lineSmoothing
              + " lineWidth = " + lineWidth
              + " pointSize = " + pointSize
              + " polygonMode = " + polygonModeToString(polygonMode)
              + " polygonOffsetFactor = " + polygonOffsetFactor
              + " polygonOffsetUnits = " + polygonOffsetUnits;
    }

    /**
     * Copies only the field groups whose EGL bit is set in bits. popAttribs and resetAttribs pass
     * the complement of a mask, so groups outside that mask come from the live state while groups
     * inside it keep this object's values. Texture arrays are replaced with clones so the two
     * objects never share them. Rectangles, colors and vectors are copied into this object's own
     * instances.
     */
    public void copyFrom(Attribs attribs, long bits) {

      if ((bits & EGL.EGL_VIEWPORT_BIT) != 0) {
        this.viewport.setBounds(attribs.viewport);
      }

      if ((bits & EGL.EGL_TEXTURE_BIT) != 0) {
        currentTextureTarget = attribs.currentTextureTarget.clone();
        currentTexture = attribs.currentTexture.clone();
        currentTextureWidth = attribs.currentTextureWidth.clone();
        currentTextureHeight = attribs.currentTextureHeight.clone();
        currentTextureDepth = attribs.currentTextureDepth.clone();
      }

      if ((bits & EGL.EGL_FRAMEBUFFER_BIT) != 0) {
        currentFramebuffer = attribs.currentFramebuffer;
      }

      if ((bits & EGL.EGL_SHADER_BIT) != 0) {

        // Takes the other program unless both sides are default programs; when both are default,
        // this object keeps its own default program.
        if (!attribs.isDefaultProgram() || !isDefaultProgram()) {
          this.currentProgram = attribs.currentProgram;
        }

      }

      if ((bits & EGL.EGL_CULL_FACE_BIT) != 0) {
        currentCullFace = attribs.currentCullFace;
        cullFaceEnabled = attribs.cullFaceEnabled;
      }

      if ((bits & EGL.EGL_SCISSOR_BIT) != 0) {
        scissorEnabled = attribs.scissorEnabled;
        scissor.setBounds(attribs.scissor);
      }

      if ((bits & EGL.EGL_BLEND_MODE_BIT) != 0) {
        blendMode = attribs.blendMode;
      }

      if ((bits & EGL.EGL_STENCIL_BIT) != 0) {
        stencilTestEnabled = attribs.stencilTestEnabled;
        stencilFunc = attribs.stencilFunc;
        stencilFuncRef = attribs.stencilFuncRef;
        stencilFuncMask = attribs.stencilFuncMask;
        stencilOpZPass = attribs.stencilOpZPass;
        stencilOpFail = attribs.stencilOpFail;
        stencilOpZFail = attribs.stencilOpZFail;
        stencilMask = attribs.stencilMask;
      }

      if ((bits & EGL.EGL_DEPTH_TEST_BIT) != 0) {
        depthTestEnabled = attribs.depthTestEnabled;
        depthFunc = attribs.depthFunc;
      }
      if ((bits & EGL.EGL_MASK_BIT) != 0) {
        redMask = attribs.redMask;
        greenMask = attribs.greenMask;
        blueMask = attribs.blueMask;
        alphaMask = attribs.alphaMask;
        depthMask = attribs.depthMask;
      }

      if ((bits & EGL.EGL_ALPHA_TEST_BIT) != 0) {
        Calc.copyInclusionState(attribs.features, PP.ALPHA_TEST, features);
        alphaTestThreshold = attribs.alphaTestThreshold;
      }

      // color, normal and texture coordinate share one bit
      if ((bits & EGL.EGL_CURRENT_BIT) != 0) {

        origColor.set(attribs.origColor);
        premulColor.set(attribs.premulColor);
        currentNormal.set(attribs.currentNormal);
        // Copies into the existing array rather than replacing it, so the length stays four.
        System.arraycopy(attribs.currentTexCoord, 0, currentTexCoord, 0, currentTexCoord.length);

      }

      if ((bits & EGL.EGL_FOG_BIT) != 0) {
        Calc.copyInclusionState(attribs.features, PP.FOG, features);
        fogNear = attribs.fogNear;
        fogFar = attribs.fogFar;
        fogColor.set(attribs.fogColor);
      }

      if ((bits & EGL.EGL_STIPPLE_BIT) != 0) {
        Calc.copyInclusionState(attribs.features, PP.STIPPLE, features);
      }

      if ((bits & EGL.EGL_DISABLED_FILTER_BIT) != 0) {
        Calc.copyInclusionState(attribs.features, PP.DISABLED_FILTER, features);
      }

      if ((bits & EGL.EGL_POINT_BIT) != 0) {
        pointSize = attribs.pointSize;
      }

      if ((bits & EGL.EGL_LINE_BIT) != 0) {
        lineSmoothing = attribs.lineSmoothing;
        lineWidth = attribs.lineWidth;
      }

      if ((bits & EGL.EGL_POLYGON_BIT) != 0) {
        polygonMode = attribs.polygonMode;
        polygonOffsetFactor = attribs.polygonOffsetFactor;
        polygonOffsetUnits = attribs.polygonOffsetUnits;
      }

    }
  }

  /**
   * Optional shader features. The ordinal gives the bit position in both indexOf and the
   * constructor's build loop, which agree only because both use declaration order. name is the
   * string passed to ShaderLib to enable the feature.
   */
  public enum PP {

    DISABLED_FILTER("DisabledFilter"),
    ALPHA_TEST("AlphaTest"),
    FOG("Fog"),
    STIPPLE("Stipple");
    public final String name;

    PP(String name) {
      this.name = name;
    }
  }

  /**
   * Swizzle masks for single-channel textures. Luminance copies red into RGB with alpha one; alpha
   * puts red into alpha with RGB one; intensity copies red into all four channels.
   */
  public static final int[] SWIZZLE_MASK_LUMINANCE = new int[]{GL2ES2.GL_RED, GL2ES2.GL_RED, GL2ES2.GL_RED, GL2ES2.GL_ONE};
  public static final int[] SWIZZLE_MASK_ALPHA = new int[]{GL2ES2.GL_ONE, GL2ES2.GL_ONE, GL2ES2.GL_ONE, GL2ES2.GL_RED};
  public static final int[] SWIZZLE_MASK_INTENSITY = new int[]{GL2ES2.GL_RED, GL2ES2.GL_RED, GL2ES2.GL_RED, GL2ES2.GL_RED};

  private final MatrixStack modelview = new MatrixStack(16, "Modelview");
  private final MatrixStack projection = new MatrixStack(16, "Projection");
  private final MatrixStack texture = new MatrixStack(16, "Texture");

  /**
   * Indexed by the feature bit mask from indexOf: one program for each subset of the PP features.
   */
  public final ShaderProgram[] defaultShaderPrograms;
  /**
   * GL name of a 1x1 texture bound in every slot that has no other texture, including slots
   * cleared by disableTexture or deleteTextures.
   */
  public final int whiteTexture;

  /**
   * Built from the default vertex shader with a separate fragment shader. It is not among the
   * defaults, so isDefaultProgram returns false for it.
   */
  public final ShaderProgram nullProgram;

  private final GL3ImmediateModeWrapper immediateMode;

  /**
   * Line width limits, queried once in the constructor and used by applyLineWidth to clamp.
   */
  final float MIN_ALIASED_LINE_WIDTH;
  final float MAX_ALIASED_LINE_WIDTH;

  final float MIN_SMOOTH_LINE_WIDTH;
  final float MAX_SMOOTH_LINE_WIDTH;

  /**
   * Saved states from pushAttribs, each paired with the mask of groups that popAttribs rolls back
   * to.
   */
  Stack<Pair<Attribs, Long>> oldAttribs;

  /**
   * Live shadow state. popAttribs and resetAttribs replace it with another object rather than
   * mutating it.
   */
  Attribs attribs;

  /**
   * Mirror of the program last sent with glUseProgram, written by Attribs.applyProgram.
   */
  protected ShaderProgram program;

  /**
   * Applies at once. Both color forms are already stored, so shouldPremultiplyColor and
   * getActiveColor reflect the new mode without recomputing colors.
   */
  @Override
  public void setBlendMode(BlendMode bm) {

    attribs.blendMode = bm;
    attribs.applyBlendMode();

  }
  
  public BlendMode getBlendMode() {
    return attribs.blendMode;
  }

  /**
   * Order matters here. The white texture and the default programs must exist before new
   * Attribs(this), which reads both, and the final apply(true) sends every group so GL matches the
   * shadow from the start.
   */
  public EGL3(GL3 gl, boolean forcePOTS, boolean vSync) {

    super(gl, forcePOTS, vSync);

    // One two-element array is reused for both range queries; each pair is read out before the
    // next query overwrites it.
    float[] range = new float[2];
    gl.glGetFloatv(GLES2.GL_ALIASED_LINE_WIDTH_RANGE, range, 0);
    MIN_ALIASED_LINE_WIDTH = range[0];
    MAX_ALIASED_LINE_WIDTH = range[1];

    gl.glGetFloatv(GL.GL_SMOOTH_LINE_WIDTH_RANGE, range, 0);
    MIN_SMOOTH_LINE_WIDTH = range[0];
    MAX_SMOOTH_LINE_WIDTH = range[1];

    // Plain white texture
    int[] tBuf = new int[1];
    gl.glGenTextures(1, tBuf, 0);

    whiteTexture = tBuf[0];

    immediateMode = new GL3ImmediateModeWrapper(this);

    // Bind the white texture
    gl.glBindTexture(GL.GL_TEXTURE_2D, whiteTexture);
    // Repeat wrapping and nearest filtering on a single pixel make every sample return that pixel,
    // whatever the coordinates.
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
    gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
    gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

    ByteBuffer pBuf = asBuffer(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, 1, 1, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pBuf);

    long t0 = System.currentTimeMillis();

    try {

      String shaderDir = "owg/util/opengl/shaders/";

      String vpath;

      vpath = shaderDir + "default.vert";
      String fpath = shaderDir + "null.frag";

      // An IOException while reading any shader source is rethrown below as GLException, so
      // construction fails as a whole.
      nullProgram = ShaderLib.get(this, false,
              new ClassPathStream(EGL3.class, vpath),
              new ClassPathStream(EGL3.class, fpath));

      fpath = shaderDir + "default.frag";
      vpath = shaderDir + "default.vert";

      PP[] features = PP.values();
      // With four features, 1 << 4 gives 16 programs, one per feature subset.
      defaultShaderPrograms = new ShaderProgram[1 << features.length];

      // one program per combination of feature bits
      for (int i = 0; i < defaultShaderPrograms.length; i++) {

        ArrayList<String> fFeatures = new ArrayList<>();
        // Walks the bits of i from the lowest up, and a set bit k adds features[k]. For example, i
        // = 5 (binary 101) adds features[0] and features[2], DisabledFilter and Fog.
        int j = i;
        int k = 0;

        while (j != 0) {

          if ((j & 0x1) != 0) {
            fFeatures.add(features[k].name);
          }

          j >>>= 1;
          k += 1;

        }

        defaultShaderPrograms[i] = ShaderLib.get(
                this, false,
                null,
                null,
                new ClassPathStream(EGL3.class, vpath),
                null,
                new ClassPathStream(EGL3.class, fpath),
                fFeatures.toArray(new String[fFeatures.size()]));

      }

    } catch (IOException e) {
      throw new GLException("Failed to load default shaders... ", e);
    }

    System.out.println("Compiled default shaders in " + (System.currentTimeMillis() - t0) + " ms");

    oldAttribs = new Stack<>();

    // Created only after whiteTexture and defaultShaderPrograms are assigned, because the Attribs
    // constructor reads both.
    attribs = new Attribs(this);
    // force true sends every group without comparing.
    attribs.apply(true);

  }

  /**
   * Inverse of the constructor's build loop: sets bit ordinal for each feature. For example,
   * {ALPHA_TEST, FOG} gives 1<<1 | 1<<2 = 6, the index the loop built with AlphaTest and Fog.
   */
  protected int indexOf(EnumSet<PP> featureSet) {

    int bits = 0;

    for (PP e : featureSet) {
      bits |= 1 << e.ordinal();
    }

    return bits;

  }

  @Override
  @Deprecated
  public GL3 getGL() {
    return gl;
  }

  @Override
  public boolean checkError(String message) {

    if (!gl.getContext().isCurrent()) {
      System.err.println("Error: Cannot check for errors when context is not current: " + message);
      new Throwable().printStackTrace();
      return true;
    } else {

      int error = gl.glGetError();

      if (error != GL.GL_NO_ERROR) {
        System.err.println(message + ": " + glu.gluErrorString(error));
        new Throwable().printStackTrace();
        return true;
      } else {
        return false;
      }

    }

  }

  @Override
  protected void stepImpl() {
    checkError("Purge: stepImpl");
  }

  @Override
  public FloatBuffer asBuffer(float[] data) {
    return FloatBuffer.wrap(data);
  }

  @Override
  public IntBuffer asBuffer(int[] data) {
    return IntBuffer.wrap(data);
  }

  @Override
  public ShortBuffer asBuffer(short[] data) {
    return ShortBuffer.wrap(data);
  }

  @Override
  public ByteBuffer asBuffer(byte[] data) {
    return ByteBuffer.wrap(data);
  }

  @Override
  public MatrixStack modelviewMatrix() {
    return modelview;
  }

  @Override
  public MatrixStack textureMatrix() {
    return texture;
  }

  @Override
  public MatrixStack projectionMatrix() {
    return projection;
  }

  public ShaderProgram getCurrentProgram() {
    return attribs.currentProgram;
  }

  @Override
  public HPRF genModel(String name, boolean vDynamicDraw, boolean iDynamicDraw, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2) {
    return new VBOF(
            name,
            vDynamicDraw ? GL.GL_DYNAMIC_DRAW : GL.GL_STATIC_DRAW,
            iDynamicDraw ? GL.GL_DYNAMIC_DRAW : GL.GL_STATIC_DRAW,
            faceMode,
            nVertexComps,
            useNormal,
            nColorComps,
            nTexCoords,
            nTexCoords2);
  }

  @Override
  public HPRS genShortModel(String name, boolean vDynamicDraw, boolean iDynamicDraw, int faceMode, int nVertexComps, boolean useNormal, int nColorComps, int nTexCoords, int nTexCoords2) {
    return new VBOS(
            name,
            vDynamicDraw ? GL.GL_DYNAMIC_DRAW : GL.GL_STATIC_DRAW,
            iDynamicDraw ? GL.GL_DYNAMIC_DRAW : GL.GL_STATIC_DRAW,
            faceMode,
            nVertexComps,
            useNormal,
            nColorComps,
            nTexCoords,
            nTexCoords2);
  }

  @Override
  public HPRF genModelFrom(HPRF model, int initialFaceMode, String name) {

    if (model instanceof VBOF) {
      return new VBOF((VBOF) model, initialFaceMode, name);
    }

    if (model instanceof VAF) {
      return new VAF((VAF) model, initialFaceMode, name);
    }

    return new DLF((DLF) model, initialFaceMode, name);

  }

  @Override
  public HPRS genModelFrom(HPRS model, int initialFaceMode, String name) {

    if (model instanceof VBOS) {
      return new VBOS((VBOS) model, initialFaceMode, name);
    }

    if (model instanceof VAS) {
      return new VAS((VAS) model, initialFaceMode, name);
    }

    return new DLS((DLS) model, initialFaceMode, name);

  }

  @Override
  public void enableTexture(int target, int slotIndex, int texture, int width, int height, int depth) {

    if (shadeless) {
      return;
    }

    if (attribs.currentTextureTarget[slotIndex] != target) {

      // unbind old texture slot
      gl.glActiveTexture(GL2ES2.GL_TEXTURE0 + slotIndex);
      gl.glBindTexture(attribs.currentTextureTarget[slotIndex], 0);

      attribs.currentTextureTarget[slotIndex] = target;

    }

    attribs.currentTexture[slotIndex] = texture;
    attribs.currentTextureWidth[slotIndex] = width;
    attribs.currentTextureHeight[slotIndex] = height;
    attribs.currentTextureDepth[slotIndex] = depth;

    attribs.applyTexture(slotIndex);

  }

  @Override
  public void disableTexture(int slotIndex) {
    enableTexture(GL.GL_TEXTURE_2D, slotIndex, whiteTexture, 1, 1, 1);

  }

  @Override
  public void deleteTextures(int length, int[] tex, int i) {

    /*
     If a texture that is currently bound is deleted, the binding reverts to 0
     (the default texture).
         
     The glDeleteTextures function silently ignores 0's and names that do not
     correspond to existing textures.
     */
    int[] restoreActiveTexture = null;

    // Scans tex[i] through tex[i + length - 1], the same range glDeleteTextures receives.
    for (int j = i; j < i + length; j++) {
      int texture = tex[j];

      // check texture in each slot
      for (int k = 0; k < EGL3.NUM_TEXTURE_SLOTS; k++) {

        if (attribs.currentTexture[k] == texture) {

          // lazily query active slot. use 1 array to avoid reallocation
          if (restoreActiveTexture == null) {
            restoreActiveTexture = new int[1];
            gl.glGetIntegerv(GL2ES2.GL_ACTIVE_TEXTURE, restoreActiveTexture, 0);
          }

          gl.glActiveTexture(GL2ES2.GL_TEXTURE0 + k);

          // A non-2D target is unbound first because the slot is being moved to the 2D target.
          if (attribs.currentTextureTarget[k] != GL.GL_TEXTURE_2D) {
            gl.glBindTexture(attribs.currentTextureTarget[k], 0);
          }

          attribs.currentTexture[k] = whiteTexture;
          attribs.currentTextureTarget[k] = GL.GL_TEXTURE_2D;

          gl.glBindTexture(GL.GL_TEXTURE_2D, whiteTexture);

          System.out.println("Info: Deleting texture handle " + texture + " caused an unbind on slot " + k + ".");

        }

      }

    }

    // The active unit is restored only if the loop changed it; otherwise no query was made.
    if (restoreActiveTexture != null) {
      gl.glActiveTexture(restoreActiveTexture[0]);
    }

    gl.glDeleteTextures(length, tex, i);

  }

  @Override
  public void enableFramebuffer(FramebufferObject framebufferObject) {
    attribs.currentFramebuffer = framebufferObject.getFramebufferObject();
    attribs.applyFramebuffer();
  }

  @Override
  public void disableFramebuffer() {
    attribs.currentFramebuffer = 0;
    attribs.applyFramebuffer();
  }

  @Override
  public boolean getPreferVBO() {
    return true;
  }

  /**
   * Any real change to the feature set switches to the matching default program, replacing a
   * custom program if one was bound; the printed warning only reports that case. If the set
   * already has, or already lacks, the feature, add or remove returns false and the program is
   * left alone.
   */
  protected void modifyFeatureImpl(PP feature, boolean enable) {

    // check current program feature state
    boolean found = false;

    for (ShaderProgram p : defaultShaderPrograms) {

      if (p == getCurrentProgram()) {
        found = true;
        break;
      }

    }

    if (!found) {
      new Throwable("Warning: Resetting to default shader!").printStackTrace();
    }

    if (enable) {

      if (attribs.features.add(feature)) {
        useDefaultProgram();
      }

    } else {

      if (attribs.features.remove(feature)) {
        useDefaultProgram();
      }

    }

  }

  /**
   * Does nothing when shadeless; otherwise binds the program at once, without checking whether it
   * is already bound.
   */
  public void useProgram(ShaderProgram program) {

    if (shadeless) {
      return;
    }

    attribs.currentProgram = program;
    attribs.applyProgram();

  }

  /**
   * Picks the default program for the current feature set; for example, features {FOG} give index
   * 4.
   */
  public void useDefaultProgram() {

    if (shadeless) {
      return;
    }

    attribs.currentProgram = defaultShaderPrograms[indexOf(attribs.features)];
    attribs.applyProgram();

  }

  @Override
  public void pushAttribs(long bits) {

    Attribs copy = attribs.clone();
    oldAttribs.push(new Pair<>(copy, bits));

    if (oldAttribs.size() > 30) {
      new Throwable("Warning: Attribs stack size is " + oldAttribs.size() + "...").printStackTrace();
    }

  }

  @Override
  public void popAttribs() {

    Pair<Attribs, Long> p = oldAttribs.pop();
    p.a.copyFrom(attribs, ~p.b);
    p.a.apply(false);
    attribs = p.a;

  }

  @Override
  public void resetAttribs(long bits) {

    Attribs newAttribs = new Attribs(this);

    newAttribs.copyFrom(attribs, ~bits);
    newAttribs.apply(false);

    attribs = newAttribs;

  }

  @Override
  public boolean shouldPremultiplyColor() {
    return attribs.blendMode.premultipliedSrc;
  }

  @Override
  public ImmediateModeWrapper<GL3> immediateMode() {
    return immediateMode;
  }

  @Override
  public void setViewport(Rectangle r) {
    setViewport(r.x, r.y, r.width, r.height);
  }

  @Override
  public void setViewport(int x, int y, int w, int h) {

    attribs.viewport.setBounds(x, y, w, h);
    attribs.applyViewport();

  }

  @Override
  public Rectangle getViewport() {
    return (Rectangle) attribs.viewport.clone();
  }

  @Override
  public void setScissor(int x, int y, int w, int h) {

    attribs.scissor.setBounds(x, y, w, h);
    attribs.applyScissor();

  }

  @Override
  public void setScissorEnabled(boolean b) {

    attribs.scissorEnabled = b;
    attribs.applyScissor();

  }

  @Override
  public void setCullFaceEnabled(boolean b) {

    attribs.cullFaceEnabled = b;
    attribs.applyCullFace();

  }

  @Override
  public void setCullFace(int face) {

    attribs.currentCullFace = face;
    attribs.applyCullFace();

  }

  @Override
  public void swapCullFace() {

    if (attribs.currentCullFace == GL.GL_FRONT) {
      attribs.currentCullFace = GL.GL_BACK;
    } else {
      attribs.currentCullFace = GL.GL_FRONT;
    }

    attribs.applyCullFace();

  }

  protected ColorF getActiveColor() {

    if (shouldPremultiplyColor()) {
      return attribs.premulColor;
    }

    return attribs.origColor;

  }

  @Override
  public void setNormal(float x, float y, float z) {

    attribs.currentNormal.p[0] = x;
    attribs.currentNormal.p[1] = y;
    attribs.currentNormal.p[2] = z;

    attribs.applyNormal();

  }

  @Override
  public void setTexCoord(float s, float t, float r, float q) {

    attribs.currentTexCoord[0] = s;
    attribs.currentTexCoord[1] = t;
    attribs.currentTexCoord[2] = r;
    attribs.currentTexCoord[3] = q;

    attribs.applyTexCoord();

  }

  @Override
  public void setRGB(ColorF color) {
    setColor(color.getRed(), color.getGreen(), color.getBlue(), attribs.origColor.c[3]);
  }

  @Override
  public void setAlpha(float alpha) {
    setColor(attribs.origColor.c[0], attribs.origColor.c[1], attribs.origColor.c[2], alpha);
  }

  @Override
  public void setColor(ColorF color) {
    setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
  }

  @Override
  public void setColor(float r, float g, float b, float a) {

    if (shadeless) {
      return;
    }

    attribs.premulColor.c[0] = r * a;
    attribs.premulColor.c[1] = g * a;
    attribs.premulColor.c[2] = b * a;
    attribs.premulColor.c[3] = a;

    attribs.origColor.c[0] = r;
    attribs.origColor.c[1] = g;
    attribs.origColor.c[2] = b;
    attribs.origColor.c[3] = a;

    attribs.applyColor();

  }

  @Override
  public ColorF getColor() {
    return new ColorF(attribs.origColor);
  }

  @Override
  public float getAlpha() {
    return attribs.origColor.c[3];
  }

  @Override
  public boolean isScissorEnabled() {
    return attribs.scissorEnabled;
  }

  @Override
  public Rectangle getScissor() {
    return (Rectangle) attribs.scissor.clone();
  }

  /**
   * Sizes are the values passed to enableTexture, not queried from GL; a slot reset by
   * disableTexture reports 1.
   */
  public int getCurrentTextureWidth(int slot) {
    return attribs.currentTextureWidth[slot];
  }

  public int getCurrentTextureHeight(int slot) {
    return attribs.currentTextureHeight[slot];
  }

  public int getCurrentTextureDepth(int slot) {
    return attribs.currentTextureDepth[slot];
  }

  public Dimension getCurrentTextureSize(int slot) {
    return new Dimension(attribs.currentTextureWidth[slot], attribs.currentTextureHeight[slot]);
  }

  @Override
  public void setStippleEnabled(boolean b) {

    if (shadeless) {
      return;
    }

    modifyFeatureImpl(PP.STIPPLE, b);

  }

  @Override
  public void setAlphaTestEnabled(boolean b) {

    if (shadeless) {
      return;
    }

    modifyFeatureImpl(PP.ALPHA_TEST, b);

  }

  /**
   * Updates only the uniform on the current program; the program is not switched.
   */
  public void setAlphaTestThreshold(float threshold) {

    if (shadeless) {
      return;
    }

    attribs.alphaTestThreshold = threshold;
    attribs.applyAlphaTestThreshold();

  }

  @Override
  public void setDisabledFilterEnabled(boolean b) {

    if (shadeless) {
      return;
    }

    modifyFeatureImpl(PP.DISABLED_FILTER, b);

  }

  @Override
  public void setStencilTestEnabled(boolean b) {

    attribs.stencilTestEnabled = b;
    attribs.applyStencilTest();

  }

  @Override
  public void setStencilFunc(int func, int ref, int mask) {

    attribs.stencilFunc = func;
    attribs.stencilFuncRef = ref;
    attribs.stencilFuncMask = mask;
    attribs.applyStencilFunc();

  }

  @Override
  public void setStencilOp(int fail, int zFail, int zPass) {

    attribs.stencilOpFail = fail;
    attribs.stencilOpZFail = zFail;
    attribs.stencilOpZPass = zPass;
    attribs.applyStencilOp();

  }

  @Override
  public void setStencilMask(int mask) {

    attribs.stencilMask = mask;
    attribs.applyStencilMask();

  }

  @Override
  public void setDepthTestEnabled(boolean b) {

    attribs.depthTestEnabled = b;
    attribs.applyDepthTest();

  }

  @Override
  public void setDepthFunc(int func) {

    attribs.depthFunc = func;
    attribs.applyDepthTest();

  }

  @Override
  public void setDepthMask(boolean b) {

    attribs.depthMask = b;
    attribs.applyDepthMask();

  }

  @Override
  public void setFogEnabled(boolean enable) {

    if (shadeless) {
      return;
    }

    modifyFeatureImpl(PP.FOG, enable);

  }

  @Override
  public void setFog(ColorF fogColor, float zNear, float zFar) {

    if (shadeless) {
      return;
    }

    attribs.fogColor.set(fogColor);
    attribs.fogNear = zNear;
    attribs.fogFar = zFar;
    attribs.applyFog();

  }

  @Override
  public void setColorMask(boolean red, boolean green, boolean blue, boolean alpha) {

    if (shadeless) {
      return;
    }

    attribs.redMask = red;
    attribs.greenMask = green;
    attribs.blueMask = blue;
    attribs.alphaMask = alpha;

    attribs.applyColorMask();

  }

  @Override
  public void setLineSmoothing(boolean b) {

    attribs.lineSmoothing = b;
    attribs.applyLineSmoothing();

  }

  @Override
  public void setLineWidth(float w) {

    attribs.lineWidth = w;
    attribs.applyLineWidth();

  }

  @Override
  public void setPointSize(float size) {

    attribs.pointSize = size;
    attribs.applyPointSize();

  }

  @Override
  public void setPolygonMode(int mode) {

    if (shadeless) {
      return;
    }

    attribs.polygonMode = mode;
    attribs.applyPolygonMode();

  }

  @Override
  public void setPolygonOffset(float factor, float units) {

    if (shadeless) {
      return;
    }

    attribs.polygonOffsetFactor = factor;
    attribs.polygonOffsetUnits = units;
    attribs.applyPolygonOffset();

  }

  public void printAttribs() {
    System.out.println(attribs.toString());
  }

}
