/*
 * A pollen grain launched in a random direction at speed 4 to 8, pulled back toward its start
 * point and drifting upward. Creation and every step check it against the current eye and destroy
 * it once it leaves a cone around the eye's view toward Cam. Render adds its quad to Cam's shared
 * pollenBuffer instead of drawing it directly.
 */
package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Entity;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public class PollenOBJ extends Entity {
	private static final float[] tnw = { 0.0f, 0.0f };
	private static final float[] tne = { 1.0f, 0.0f };
	private static final float[] tsw = { 0.0f, 1.0f };
	private static final float[] tse = { 1.0f, 1.0f };

	/**
	 * zah is the upward speed; it hovers near 1.5 because it gains up to 0.2 while below and loses
	 * up to 0.2 while above.
	 */
	public double z, zah;
	/**
	 * The eye class is chosen again each step because the global camera setting can change.
	 */
	Class<? extends Obj3DP> CAMERAobj;

	public PollenOBJ(double _x, double _y) {
		this(_x, _y, 1, false, false, true, "pollenSPR", null);
	}

	public PollenOBJ(double _x, double _y, int depth, boolean persistent, boolean solid, boolean visible, String spriteName, String maskName) {
		super(_x, _y, depth, persistent, solid, visible, spriteName, maskName);
	}

	public void createImpl() {
		zah = 0;
		motion_set(Calc.random(360), 4 + Calc.random(4));
		if (SuperSawmanGlobals.global.camera == 0)
			CAMERAobj = Environmentobj1.class;
		else
			CAMERAobj = Alternatecamera.class;
		Obj3DP CAMERAvar = instance(CAMERAobj);
		{
			Cam cam = instance(Cam.class);
			// The cosine of the angle between eye-to-Cam and eye-to-pollen must be at least 0.66,
			// which keeps grains within about 48.7 degrees of the view line.
			if (Math.cos(Calc.toRad(-Monster.point_direction(CAMERAvar.x, CAMERAvar.y, cam.x, cam.y) + Monster.point_direction(CAMERAvar.x, CAMERAvar.y, x, y))) < 0.66)
				this.destroy();
		}
		// Grains more than 640 from the eye at creation are also dropped.
		if (Monster.point_distance(x, y, CAMERAvar.x, CAMERAvar.y) > 640)
			this.destroy();
		z = 10;
	}

	public void stepImpl() {
		z += zah;
		// A pull of 0.1 per step toward xstart, ystart makes the grain swing back instead of
		// flying off.
		motion_add(Monster.point_direction(x, y, xstart, ystart), 0.1);
		if (zah < 1.5)
			zah += Calc.random(0.2);
		else
			zah += -Calc.random(0.2);
		if (SuperSawmanGlobals.global.camera == 0)
			CAMERAobj = Environmentobj1.class;
		else
			CAMERAobj = Alternatecamera.class;
		Obj3DP CAMERAvar = instance(CAMERAobj);
		{
			Cam cam = instance(Cam.class);
			if (Math.cos(Calc.toRad(-Monster.point_direction(CAMERAvar.x, CAMERAvar.y, cam.x, cam.y) + Monster.point_direction(CAMERAvar.x, CAMERAvar.y, x, y))) < 0.66)
				this.destroy();
		}
		// Grains rising more than 32 above the eye are removed.
		if (z > CAMERAvar.z + 32)
			this.destroy();
	}

	public void render() {
		V3D nw = new V3D(x - 2, y - 2, z);
		V3D ne = new V3D(x + 2, y - 2, z);
		V3D sw = new V3D(x - 2, y + 2, z);
		V3D se = new V3D(x + 2, y + 2, z);
		// Two triangles, nw-se-ne and nw-sw-se, form a flat 4 by 4 square with normal along Z.
		instance(Cam.class).pollenBuffer.putVertex(nw, V3D.Z, ColorF.WHITE, tnw);
		instance(Cam.class).pollenBuffer.putVertex(se, V3D.Z, ColorF.WHITE, tse);
		instance(Cam.class).pollenBuffer.putVertex(ne, V3D.Z, ColorF.WHITE, tne);
		instance(Cam.class).pollenBuffer.putVertex(nw, V3D.Z, ColorF.WHITE, tnw);
		instance(Cam.class).pollenBuffer.putVertex(sw, V3D.Z, ColorF.WHITE, tsw);
		instance(Cam.class).pollenBuffer.putVertex(se, V3D.Z, ColorF.WHITE, tse);
	}
}
