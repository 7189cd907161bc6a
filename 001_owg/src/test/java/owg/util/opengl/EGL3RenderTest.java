package owg.util.opengl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.opengl.GL;

import java.awt.Font;
import java.awt.Point;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;

/**
 * Draws through EGL3 on a GL3 window set up as Game and RoomManager do, and reads the pixels back.
 * The projection is the room's: y down, one unit per pixel.
 */
class EGL3RenderTest {
	private static final int W = 128, H = 96;

	/** Draws on the shared test window with a y-down pixel projection and returns the W x H RGBA pixels. */
	private static byte[] draw(Consumer<EGL3> drawing) {
		return GLTestWindow.draw(W, H, e -> {
			e.projectionMatrix().ortho(0, W, H, 0, -1, 1);
			drawing.accept(e);
		});
	}

	/** The RGB of the pixel at (x, y), y down. */
	private static int[] rgb(byte[] pixels, int x, int y) {
		int i = ((H - 1 - y) * W + x) * 4;
		return new int[] { pixels[i] & 0xFF, pixels[i + 1] & 0xFF, pixels[i + 2] & 0xFF };
	}

	private static void assertRGB(int[] expected, int[] actual, int tolerance) {
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i], actual[i], tolerance, "channel " + i);
		}
	}

	@Test
	void clearsToAGameMakerColour() {
		byte[] p = draw(e -> e.clearScreen(ColorF.bgr(0x804020)));
		assertArrayEquals(new int[] { 0x20, 0x40, 0x80 }, rgb(p, 0, 0));
		assertArrayEquals(new int[] { 0x20, 0x40, 0x80 }, rgb(p, W - 1, H - 1));
	}

	@Test
	void drawsVertexColoursAndPremultipliedAlpha() {
		byte[] p = draw(e -> {
			e.clearScreen(ColorF.BLACK);
			ImmediateModeWrapper<?> im = e.immediateMode();
			// Left edge red, right edge blue
			im.glBegin(false, GL.GL_TRIANGLE_STRIP, 2, false, 4, 0);
			im.glColor4f(1, 0, 0, 1);
			im.glVertex2f(0, 0);
			im.glVertex2f(0, 32);
			im.glColor4f(0, 0, 1, 1);
			im.glVertex2f(64, 0);
			im.glVertex2f(64, 32);
			im.glEnd();
			// Half transparent white over black, with the colour constant instead of an array
			e.setColor(1, 1, 1, 0.5f);
			e.modelviewMatrix().translatef(0, 48, 0);
			e.modelviewMatrix().scalef(64, 32, 1);
			e.nwSquare.render();
			e.setColor(ColorF.WHITE);
		});
		assertRGB(new int[] { 255, 0, 0 }, rgb(p, 0, 16), 8);
		assertRGB(new int[] { 0, 0, 255 }, rgb(p, 63, 16), 8);
		assertRGB(new int[] { 128, 0, 127 }, rgb(p, 32, 16), 8);
		assertRGB(new int[] { 0, 0, 0 }, rgb(p, 100, 16), 0);
		assertRGB(new int[] { 128, 128, 128 }, rgb(p, 32, 64), 2);
	}

	@Test
	void alphaTestDiscardsTexelsBelowTheThreshold() {
		// 2x2 premultiplied texture: opaque red, opaque green / transparent, half transparent blue
		byte[] texels = { (byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255,
				0, 0, 0, 0, 0, 0, (byte) 128, (byte) 128 };
		Tex tex = new Tex("test", new byte[][] { texels }, new Point(), 2, 2, 1, 1,
				GL.GL_RGBA8, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, false, false, false, false);
		byte[] p = draw(e -> {
			e.clearScreen(new ColorF(0x808080, false));
			e.enableTexture2D(tex, 0);
			// Left: alpha test on; right: off
			e.setAlphaTestEnabled(true);
			e.setAlphaTestThreshold(0.75f);
			e.modelviewMatrix().push();
			e.modelviewMatrix().scalef(64, 64, 1);
			e.nwSquare.render();
			e.modelviewMatrix().pop();
			e.setAlphaTestEnabled(false);
			e.modelviewMatrix().translatef(64, 0, 0);
			e.modelviewMatrix().scalef(64, 64, 1);
			e.nwSquare.render();
			e.disableTexture();
		});
		assertRGB(new int[] { 255, 0, 0 }, rgb(p, 16, 16), 0);
		assertRGB(new int[] { 0, 255, 0 }, rgb(p, 48, 16), 0);
		assertRGB(new int[] { 128, 128, 128 }, rgb(p, 16, 48), 0);
		assertRGB(new int[] { 128, 128, 128 }, rgb(p, 48, 48), 0);
		// Without the test the half transparent texel blends over the background
		assertRGB(new int[] { 64, 64, 192 }, rgb(p, 64 + 48, 48), 2);
		assertRGB(new int[] { 255, 0, 0 }, rgb(p, 64 + 16, 16), 0);
	}

	@Test
	void drawsTextUprightBelowItsAnchorInTheProducersColour() {
		TTFFontRenderer font = new TTFFontRenderer(new Font(Font.SANS_SERIF, Font.BOLD, 32), ColorF.WHITE, false);
		float[] width = new float[1];
		byte[] p = draw(e -> {
			e.clearScreen(ColorF.BLACK);
			font.setColor(new ColorF(1, 1, 0, 1));
			font.render(e, "T", 20, 10, Compass.NORTHWEST);
			width[0] = font.getStringWidth("T");
			font.dispose();
		});
		int minX = W, maxX = -1, minY = H, maxY = -1;
		int[] rowCount = new int[H];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int[] c = rgb(p, x, y);
				if (c[0] + c[1] + c[2] == 0) {
					continue;
				}
				assertArrayEquals(new int[] { 255, 255, 0 }, c, "text colour at " + x + "," + y);
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				rowCount[y]++;
			}
		}
		assertTrue(maxX >= 0, "no text drawn");
		assertTrue(minX >= 20 && maxX < 20 + width[0] + 2, "x extent " + minX + ".." + maxX + ", width " + width[0]);
		assertTrue(minY >= 10, "text starts above its anchor: " + minY);
		assertTrue(maxY - minY > 15, "glyph height " + (maxY - minY));
		// A 'T': the bar is at the top, the stem below it is narrower
		assertTrue(rowCount[minY + 1] > 2 * rowCount[maxY - 1], "T is upside down");
		assertNotEquals(0, rowCount[maxY - 1]);
	}

	@Test
	void aLineBufferRebuiltEachFrameKeepsOneModelsBuffers() {
		LineBuffer lines = new LineBuffer();
		int[] buffers = new int[2];
		draw(e -> {
			for (int frame = 0; frame < 20; frame++) {
				if (frame == 10) {
					buffers[0] = countBuffers(e);
				}
				lines.put(new V2D(0, 0), new float[] { 1, 1, 1, 1 });
				lines.put(new V2D(W, H), new float[] { 1, 1, 1, 1 });
				lines.render(e);
				lines.clear();
			}
			buffers[1] = countBuffers(e);
			lines.dispose(e);
		});
		assertEquals(buffers[0], buffers[1]);
	}

	private static int countBuffers(EGL3 e) {
		int n = 0;
		for (int name = 1; name < 4096; name++) {
			if (e.getGL().glIsBuffer(name)) {
				n++;
			}
		}
		return n;
	}
}
