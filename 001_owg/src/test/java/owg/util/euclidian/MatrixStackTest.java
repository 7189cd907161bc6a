package owg.util.euclidian;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** MatrixStack against hand-worked row-major matrices, in the conventions of its callers. */
class MatrixStackTest {
	private static final float E = 1e-6f;

	@Test
	void orthoTranslateRotateWithPushAndPop() {
		MatrixStack m = new MatrixStack(4, "Test");
		// RoomManager's 2D view: x right, y down, 100x50
		m.ortho(0, 100, 50, 0, -1, 1);
		// ortho(left, right, bottom, top, near, far) with bottom 50 and top 0 flips y: 2/(0-50) =
		// -0.04 and -(0+50)/(0-50) = 1, while x gives 2/100 = 0.02 and -(100+0)/100 = -1.
		float[] ortho = {
				0.02f, 0, 0, -1,
				0, -0.04f, 0, 1,
				0, 0, -1, 0,
				0, 0, 0, 1 };
		assertArrayEquals(ortho, m.getArray(), E);
		assertEquals(-1, m.getZNear());
		assertEquals(1, m.getZFar());

		m.push();
		m.translatef(10, 20, 0);
		m.rotated(Math.PI / 2, 0, 0, 1);
		// Post-multiplied: ortho * translate * rotate. The last column is ortho applied to (10,
		// 20): 0.02*10-1 = -0.8 and -0.04*20+1 = 0.2.
		assertArrayEquals(new float[] {
				0, -0.02f, 0, -0.8f,
				-0.04f, 0, 0, 0.2f,
				0, 0, -1, 0,
				0, 0, 0, 1 }, m.getArray(), E);
		float[] p = {5, 0, 0};
		m.transform(p, 0, 3); // (5,0) -> rotated (0,5) -> translated (10,25) -> projected
		// 0.02*10-1 = -0.8 and -0.04*25+1 = 0.
		assertArrayEquals(new float[] {-0.8f, 0, 0}, p, E);

		m.pop();
		assertArrayEquals(ortho, m.getArray(), E);
		// Only one push was made, so a second pop has nothing to restore and throws.
		assertThrows(IllegalStateException.class, m::pop);
	}

	@Test
	void rotationAboutNegativeZTurnsCounterClockwiseOnAYDownScreen() {
		MatrixStack m = new MatrixStack(2, "Test");
		m.rotated(Math.PI / 2, 0, 0, -1); // Monster.draw_sprite_ext with image_angle 90
		float[] east = {1, 0, 0, 1};
		m.transform(east);
		// +90 degrees about -z takes (1,0) to (0,-1), which is up on a y-down screen.
		assertArrayEquals(new float[] {0, -1, 0, 1}, east, E);
	}

	@Test
	void multIsRowMajorAndTransformOnlyTranslatesPoints() {
		MatrixStack m = new MatrixStack(2, "Test");
		m.scalef(2, 2, 2);
		// row-major, translation in the 4th element of each row (Monster.d3d_draw_wall)
		m.mult(new float[] {
				1, 0, 0, 5,
				0, 1, 0, 6,
				0, 0, 1, 7,
				0, 0, 0, 1 });
		float[] point = {1, 1, 1, 0};
		m.transform(point, 0, 3);
		// mult post-multiplies: (1,1,1) is moved to (6,7,8), then scaled to (12,14,16).
		// Transforming 3 components treats them as a point and leaves the 4th element alone.
		assertArrayEquals(new float[] {12, 14, 16, 0}, point, E);
		float[] normal = {1, 1, 1, 0}; // DynamicBatcher: w=0 prevents the translation
		m.transform(normal);
		assertArrayEquals(new float[] {2, 2, 2, 0}, normal, E);

		// Bone builds a column-major matrix and transposes it before mult
		float[] colMajor = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 5, 6, 7, 1};
		MatrixStack.transpose4x4f(colMajor);
		MatrixStack n = new MatrixStack(2, "Test");
		n.translatef(5, 6, 7);
		assertArrayEquals(n.getArray(), colMajor, E);
	}

	@Test
	void perspectiveAndLookAtMapNearAndFarPlanes() {
		MatrixStack m = new MatrixStack(2, "Test");
		m.perspective((float) Math.PI / 2, 1, 1, 3);
		m.lookAt(new V3D(4, 5, 10), new V3D(4, 5, 0), V3D.Y);
		float[] near = {4, 5, 9, 1}, far = {4, 5, 7, 1}, right = {5, 5, 9, 1};
		m.transform(near);
		m.transform(far);
		m.transform(right);
		// The eye is at z 10 looking down -z, so z 9 is at the near distance 1 (depth -1) and z 7
		// at the far distance 3 (depth +1).
		assertEquals(-1, near[2] / near[3], E);
		assertEquals(1, far[2] / far[3], E);
		assertEquals(1, right[0] / right[3], E); // 45 degrees off axis at distance 1 is the edge of a 90 degree view
		assertEquals(1, m.getZNear());
		assertEquals(3, m.getZFar());
	}
}
