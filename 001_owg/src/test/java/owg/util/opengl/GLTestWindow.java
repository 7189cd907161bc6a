package owg.util.opengl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * The GL3 window and EGL3 that the GL tests share, set up as Game and RoomManager do. There is one per JVM, as in the
 * game: ShaderLib keeps its compiled programs in static maps, so an EGL3 on a second context would use the first one's.
 */
final class GLTestWindow {
	/** The window is SIZE x SIZE pixels; a test draws and reads back any part of it from the lower left corner. */
	static final int SIZE = 128;
	private static GLWindow window;
	private static EGL3 egl;

	private GLTestWindow() {
	}

	/**
	 * Runs the drawing on the GL thread with a w x h viewport, identity matrices, the NORMAL_PRE blend mode and white,
	 * and returns the w x h RGBA pixels, bottom row first.
	 */
	static synchronized byte[] draw(int w, int h, Consumer<EGL3> drawing) {
		// The window opens on first use. synchronized keeps concurrent tests from opening a second
		// one or interleaving on the GL thread.
		if (window == null) {
			open();
		}
		byte[] pixels = new byte[w * h * 4];
		// The lambda runs on the GL thread. A failure there is carried back in this array and
		// rethrown on the caller's thread.
		RuntimeException[] failure = new RuntimeException[1];
		window.invoke(true, d -> {
			try {
				egl.setViewport(0, 0, w, h);
				egl.projectionMatrix().identity();
				egl.modelviewMatrix().identity();
				egl.setBlendMode(BlendMode.NORMAL_PRE);
				egl.setColor(ColorF.WHITE);
				drawing.accept(egl);
				// Rows are read tightly packed, to match the w*h*4 array.
				egl.getGL().glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
				egl.getGL().glReadPixels(0, 0, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pixels));
				assertEquals(GL.GL_NO_ERROR, egl.getGL().glGetError(), "GL error");
			} catch (RuntimeException | AssertionError e) {
				failure[0] = new RuntimeException(e);
			}
			return true;
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return pixels;
	}

	private static void open() {
		GLProfile.initSingleton();
		GLCapabilities caps = new GLCapabilities(GLProfile.get(GLProfile.getDefaultDevice(), "GL3"));
		caps.setStencilBits(0);
		caps.setDepthBits(0);
		caps.setAlphaBits(0);
		caps.setDoubleBuffered(true);
		window = GLWindow.create(caps);
		// With auto swap off, no buffer swap runs between the drawing and its read-back.
		window.setAutoSwapBufferMode(false);
		window.addGLEventListener(new GLEventListener() {
			@Override
			public void init(GLAutoDrawable drawable) {
				// EGL3 is created in init, on the GL thread with the context current. draw()
				// relies on egl being set by then.
				egl = new EGL3(drawable.getGL().getGL3(), true, false);
			}
			@Override
			public void dispose(GLAutoDrawable drawable) {
				egl.dispose();
			}
			@Override
			public void display(GLAutoDrawable drawable) {
			}
			@Override
			public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
			}
		});
		// Must be at least the largest w and h passed to draw().
		window.setSize(SIZE, SIZE);
		window.setVisible(true);
	}
}
