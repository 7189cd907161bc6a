package owg.lgm.core;

import java.util.Arrays;

import owg.util.Calc;

/**
 * Snapshot of an entity's position, scale, rotation and mask, together with the world-space bounding box of the
 * transformed mask.
 */
public class ObjectTransform {
	/** public x coordinate */
	public final double x;
	/** public y coordinate */
	public final double y;
	/** x scale (if you want x flipping, pass this negative) */
	public final double xscale;
	/** y scale (if you want y flipping, pass this negative) */
	public final double yscale;
	/** rotation in degrees */
	public final double angle;
	/** mask/image to use */
	public final Sprite mask;

	/** left coordinate of transfomed mask in world */
	public final int x0;
	/** top coordinate of transfomed mask in world */
	public final int y0;
	/** right coordinate of transfomed mask in world */
	public final int x1;
	/** bottom coordinate of transfomed mask in world */
	public final int y1;

	/** x scale when paired with the cosine component of a given angle */
	public final double xc;
	/** y scale when paired with the cosine component of a given angle */
	public final double yc;
	/** x scale when paired with the sine component of a given angle */
	public final double xs;
	/** y scale when paired with the sine component of a given angle */
	public final double ys;

	/** Holder for the cosine and sine components of the angle */
	public final double[] cs = new double[2];

	public ObjectTransform(Entity e) {
		x = e.x;
		y = e.y;
		// An entity's own mask is used unscaled and unrotated. Without one, the sprite is used
		// with the image scale and angle.
		if(e.mask==null) {
			xscale = e.image_xscale;
			yscale = e.image_yscale;
			angle = e.image_angle;
			mask = e.sprite;
		} else {
			xscale = 1;
			yscale = 1;
			angle = 0;
			mask = e.mask;
		}
		// With no mask, the box collapses to the position truncated to int.
		if(mask==null) {
			x0 = (int)x;
			y0 = (int)y;
			x1 = (int)x;
			y1 = (int)y;
			xc = 0;//zero out every factor and we'll know it's broken if we see it
			yc = 0;
			xs = 0;
			ys = 0;
		} else {
			double ax0;
			double ay0;
			double ax1;
			double ay1;
			// With no rotation, the box is the mask's left, top, right and bottom edges times the
			// scale.
			if(angle == 0) {
				ax0 = mask.bb(2) * xscale;
				ay0 = mask.bb(1) * yscale;
				ax1 = mask.bb(0) * xscale;
				ay1 = mask.bb(3) * yscale;
				xc = xscale;
				yc = yscale;
				xs = 0;
				ys = 0;
			} else {
				// xc, yc, xs and ys are the factors Sprite.getBit uses to undo the transform. The
				// sine terms are negated.
				double[] cs = {Math.cos(Calc.toRad(angle)), Math.sin(Calc.toRad(angle))};
				xc = cs[0]*xscale;
				yc = cs[0]*yscale;
				xs = -cs[1]*xscale;
				ys = -cs[1]*yscale;

				// absQuadrant counts whole 90° turns. Each turn shifts which bb edge (taken modulo
				// 4) feeds each extent, and hq picks cos or sin for it. E.g. angle 135 gives
				// absQuadrant 1 and hq 1, so ax0 = sin*bb(1)*xscale + cos*bb(0)*yscale.
				int absQuadrant = (int)(angle/90);
				int hq = Calc.cyclic(absQuadrant, 2);
				int quadrant = 2-absQuadrant;
				double q0 = mask.bb(quadrant) * xscale;
				double q1 = mask.bb(quadrant-1) * yscale;
				ax0 = cs[hq]*q0 + cs[1-hq]*q1;
				quadrant = 1-absQuadrant;
				q0 = mask.bb(quadrant) * yscale;
				q1 = -mask.bb(quadrant-1) * xscale;
				ay0 = cs[hq]*q0 + cs[1-hq]*q1;

				quadrant = 0-absQuadrant;
				q0 = mask.bb(quadrant) * xscale;
				q1 = mask.bb(quadrant-1) * yscale;
				ax1 = cs[hq]*q0 + cs[1-hq]*q1;
				quadrant = 3-absQuadrant;
				q0 = mask.bb(quadrant) * yscale;
				q1 = -mask.bb(quadrant-1) * xscale;
				ay1 = cs[hq]*q0 + cs[1-hq]*q1;
				if(hq==1) {
					// odd quadrants flip the vertical extents
					ay0 = -ay0;
					ay1 = -ay1;
				}
			}
			// Negative scales or rotation can reverse the extents. They are ordered so that x0 <=
			// x1 and y0 <= y1.
			if(ax0 < ax1) {
				x0 = (int)(x+ax0);
				x1 = (int)(x+ax1);
			} else {// extents came out swapped
				x0 = (int)(x+ax1);
				x1 = (int)(x+ax0);
			}
			if(ay0 < ay1) {
				y0 = (int)(y+ay0);
				y1 = (int)(y+ay1);
			} else {// extents came out swapped
				y0 = (int)(y+ay1);
				y1 = (int)(y+ay0);
			}
		}
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, with the mask represented only by its bounding box.
		// Truncating to int lets nearby transforms share a hash.
		return (int)(11*x+7*y+5*xscale+3*yscale+2*angle+(mask==null ? 0 : Arrays.hashCode(mask.bb)));
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ObjectTransform) {
			ObjectTransform e = (ObjectTransform)obj;
			if(e.x==x&&e.y==y&&e.xscale==xscale&&e.yscale==yscale&&e.angle==angle&&(mask==null ? e.mask==null : e.mask!=null&&Arrays.equals(e.mask.bb, mask.bb))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Determine if the given entity is one of these.
	 * @param e the entity to compare
	 * @return true if and only if all parameters are equal
	 */
	public boolean matches(Entity e) {
		boolean own = e.mask==null;
		// Repeats the constructor's choice of scale and angle from the entity, then compares masks
		// by bounding box.
		if(e.x==x&&e.y==y&&(own ? e.image_xscale : 1)==xscale&&(own ? e.image_yscale : 1)==yscale&&(own ? e.image_angle : 0)==angle&&(mask==null ? e.getMask()==null : e.getMask()!=null&&Arrays.equals(e.getMask().bb, mask.bb))) {
			return true;
		} else {
			return false;
		}
	}
}
