package owg.util.opengl;

/**
 * A material of a Wavefront .mtl library: diffuse colour (Kd), opacity (d) and diffuse texture (map_Kd),
 * applied around the faces that use it.
 */
public class Material {
	/**
	 * Extra setup run after a material is enabled and after it is disabled, e.g. to bind a custom shader.
	 */
	public interface MtlSetup {
		void enable(EGL<?> egl, Material m);
		void disable(EGL<?> egl, Material m);
	}

	public String name;
	public MtlSetup mtlSetup;
	/** Kd: red, green, blue */
	final float[] diffuse = { 1, 1, 1 };
	/** d */
	float alpha = 1;
	/** The TextureLib name of map_Kd, or null */
	String texture;

	private ColorF savedColor;

	Material(String name) {
		this.name = name;
	}

	/** Multiplies the current colour by Kd and d, and binds map_Kd if it has one. */
	public void enable(EGL<?> egl) {
		// The colour is saved so that disable restores it exactly instead of dividing Kd back out.
		savedColor = egl.getColor();
		egl.setColor(savedColor.getRed() * diffuse[0], savedColor.getGreen() * diffuse[1], savedColor.getBlue() * diffuse[2],
				savedColor.getAlpha() * alpha);
		if (texture != null) {
			egl.enableTexture2D(TextureLib.tex(texture), 0);
		}
		if (mtlSetup != null) {
			// Runs after the colour and texture are set, so it can override them.
			mtlSetup.enable(egl, this);
		}
	}

	/** Restores the colour from before {@link #enable(EGL)} and unbinds map_Kd. */
	public void disable(EGL<?> egl) {
		// Without an earlier enable, the colour is left unchanged.
		if (savedColor != null) {
			egl.setColor(savedColor);
		}
		if (texture != null) {
			egl.disableTexture();
		}
		if (mtlSetup != null) {
			mtlSetup.disable(egl, this);
		}
	}
}
