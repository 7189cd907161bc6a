package owg.util.opengl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * Loads two boxes (boxes.obj, one .mtl material each, each bound to one bone of the two-bone boxes.bvh),
 * poses the armature and draws the model through EGL3 on the shared GL3 test window, reading the pixels back.
 * The view is x and y from -1 to 3 (y up), 16 pixels per unit.
 */
class ObjModelTest {
	private static final int W = 64, H = 64;
	private static final int[] RED = { 255, 0, 0 }, GREEN = { 0, 255, 0 }, BLUE = { 0, 0, 255 }, BLACK = { 0, 0, 0 };

	/** Clears to black and draws with x and y from -1 to 3 (y up) on W x H pixels; returns the pixels, bottom row first. */
	private static byte[] draw(Consumer<EGL3> drawing) {
		return GLTestWindow.draw(W, H, e -> {
			// 4 units over 64 pixels gives 16 pixels per unit.
			e.projectionMatrix().ortho(-1, 3, -1, 3, -10, 10);
			e.clearScreen(ColorF.BLACK);
			drawing.accept(e);
		});
	}

	/** The RGB at the model point (x, y). */
	private static int[] rgb(byte[] pixels, float x, float y) {
		// Model (x, y) maps to pixel ((x+1)*16, (y+1)*16). Rows are bottom first and y is up, so
		// there is no flip: (0, 2) is column 16, row 48.
		int i = ((int) ((y + 1) * 16) * W + (int) ((x + 1) * 16)) * 4;
		return new int[] { pixels[i] & 0xFF, pixels[i + 1] & 0xFF, pixels[i + 2] & 0xFF };
	}

	@Test
	void drawsEachGroupWithItsMaterialAndMovesTheSecondBoneBoxByThePose() throws Exception {
		File dir = new File(ObjModelTest.class.getResource("boxes").toURI());
		Armature arm = Armature.get(new File(dir, "boxes.bvh"));
		ObjModel[] model = new ObjModel[1];
		byte[] rest = draw(e -> {
			// Loaded inside the GL callback because the model is built on the EGL3.
			model[0] = ObjModel.getUnusedInstance(e, new File(dir, "boxes.obj"), arm, null, true);
			// Frame 0 is the rest pose: the transformed vertices must equal the loaded ones, as
			// checked below.
			arm.computeFrame(0, 1, false);
			model[0].updateToArmature();
			model[0].render();
		});
		ObjModel m = model[0];
		assertArrayEquals(new String[] { "Base", "Arm" }, m.getVertexGroups());
		// 12 triangles per box, in file order
		assertEquals("Red", m.getMaterialForFace(11).name);
		assertEquals("Green", m.getMaterialForFace(12).name);
		assertArrayEquals(m.getVertices(), m.getTransformedVertices(), 1e-5f);
		assertArrayEquals(RED, rgb(rest, 0, 0));
		assertArrayEquals(GREEN, rgb(rest, 0, 2));
		assertArrayEquals(BLACK, rgb(rest, 1, 1));

		// Frame 1 turns Arm (head at 0,1,0) by -90 degrees about Z: the upper box swings to the right
		byte[] posed = draw(e -> {
			arm.computeFrame(1, 1, false);
			m.updateToArmature();
			m.render();
		});
		float[] v = m.getVertices(), t = m.getTransformedVertices();
		for (int i = 1; i < v.length / 3; i++) {
			boolean onArm = m.getVertexGroupMemberships()[i][0] == 1;
			// -90 degrees about z around the head (0,1): (x, y) goes to (y-1, 1-x). For example
			// (0, 2) goes to (1, 1), where green is then expected.
			float[] expected = onArm ? new float[] { v[i * 3 + 1] - 1, 1 - v[i * 3], v[i * 3 + 2] }
					: new float[] { v[i * 3], v[i * 3 + 1], v[i * 3 + 2] };
			assertArrayEquals(expected, new float[] { t[i * 3], t[i * 3 + 1], t[i * 3 + 2] }, 1e-5f, "vertex " + i);
		}
		assertArrayEquals(RED, rgb(posed, 0, 0));
		assertArrayEquals(BLACK, rgb(posed, 0, 2));
		assertArrayEquals(GREEN, rgb(posed, 1, 1));

		// DynamicBatcher takes the posed vertices, in the colour current when they are put
		byte[] batched = draw(e -> {
			DynamicBatcher batcher = new DynamicBatcher();
			// The colour current at putObjModel is the one kept, so both boxes come out blue
			// instead of red and green.
			e.setColor(0, 0, 1, 1);
			batcher.putObjModel(e, m, null, null);
			batcher.render(e);
			batcher.dispose(e);
		});
		assertArrayEquals(BLUE, rgb(batched, 1, 1));
		assertArrayEquals(BLUE, rgb(batched, 0, 0));
		assertArrayEquals(BLACK, rgb(batched, 0, 2));
	}

	@Test
	void aModelFirstLoadedWithoutAnArmatureFollowsTheOneItIsLaterGiven() throws Exception {
		File dir = new File(ObjModelTest.class.getResource("boxes").toURI());
		Armature arm = Armature.get(new File(dir, "boxes.bvh"));
		// Cleared before and after, so neither test depends on models the other has loaded.
		ObjModel.clear();
		byte[] posed = draw(e -> {
			ObjModel plain = ObjModel.getUnusedInstance(e, new File(dir, "boxes.obj"), null, null, true);
			// Built from the already loaded plain model. It must still follow the pose: green ends
			// up at (1, 1).
			ObjModel rigged = ObjModel.getUnusedInstance(plain, arm, null, true);
			arm.computeFrame(1, 1, false);
			rigged.updateToArmature();
			rigged.render();
		});
		ObjModel.clear();
		assertArrayEquals(RED, rgb(posed, 0, 0));
		assertArrayEquals(GREEN, rgb(posed, 1, 1));
	}
}
