package owg.util.editor2d.example;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;

import javax.swing.JFrame;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;

import owg.util.DimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.TreeInstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.AwesomeAnimator;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL3;
import owg.util.opengl.TextureLib;

/**
 * The shortest host of {@link Editor2D}: a window with a GL3 canvas whose display steps and renders a
 * {@link TreeInstanceList} that holds the editor and the {@link Marker}s it places; the map's room settings are
 * {@link ExampleRoomSettings}. Run it with the working directory 001_owg: the editor's textures are read from
 * res/editor2d, and its settings, backups and maps are kept in editorExample. TAB switches between editing and playing.
 */
public class Editor2DExample implements GLEventListener, DimensionSupplier {
	private static final ColorF MARKER_COLOR = new ColorF(0.9f, 0.5f, 0.1f, 1);
	private final GLCanvas canvas;
	private final TreeInstanceList list = new TreeInstanceList();
	private Camera2D camera;
	private EGL3 egl;
	
	private Editor2DExample(GLCanvas canvas) {
		this.canvas = canvas;
	}
	
	public static void main(String[] args) {
		EventQueue.invokeLater(() -> {
			GLCanvas canvas = new GLCanvas(new GLCapabilities(GLProfile.get(GLProfile.GL3)));
			canvas.setPreferredSize(new Dimension(640, 480));
			// Without this, TAB would move the focus away instead of reaching the canvas, and the
			// editor uses TAB to switch between editing and playing.
			canvas.setFocusTraversalKeysEnabled(false);
			canvas.addGLEventListener(new Editor2DExample(canvas));
			JFrame frame = new JFrame("Editor2D example");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(canvas);
			frame.pack();
			frame.setVisible(true);
			new AwesomeAnimator(canvas, false, 60).start();
		});
	}
	
	@Override
	public void init(GLAutoDrawable drawable) {
		// Created in init because it needs the GL of a current context; released in dispose.
		egl = new EGL3(drawable.getGL().getGL3(), true, false);
		TextureLib.loadDir(new File("res/editor2d"), true);
		// The world size starts equal to the canvas pixel size, one world unit per pixel. reshape
		// leaves it unchanged, so resizing the window scales the view instead of showing more of
		// the world.
		camera = new Camera2D(this, new V2D(getWidth(), getHeight()));
		new Editor2D(list, canvas, new File("editorExample"), null, false, null, Editor2D.STEP_ONLY_EDITOR,
				ExampleRoomSettings.class, camera, true, Marker.class.getPackage().getName());
	}
	
	@Override
	public void display(GLAutoDrawable drawable) {
		// Stepped before drawing, so each frame shows the state after this step.
		list.step();
		egl.step();
		egl.setViewport(0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());
		egl.clearColor(ColorF.BLACK);
		egl.projectionMatrix().identity();
		// bottom and top are swapped so that world y grows downward, as in window coordinates and
		// Camera2D.winToWorld.
		egl.projectionMatrix().ortho((float) camera.pos.x(), (float) (camera.pos.x() + camera.size.x()),
				(float) (camera.pos.y() + camera.size.y()), (float) camera.pos.y(), -32768, 32767);
		egl.modelviewMatrix().identity();
		// Markers draw in the current colour, so this one call colours all of them.
		egl.setColor(MARKER_COLOR);
		list.render();
	}
	
	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {}
	
	@Override
	public void dispose(GLAutoDrawable drawable) {
		egl.dispose();
	}
	
	@Override
	public int getWidth() {
		return canvas.getWidth();
	}
	
	@Override
	public int getHeight() {
		return canvas.getHeight();
	}
}
