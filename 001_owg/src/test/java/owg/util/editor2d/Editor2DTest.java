/*
 * Builds real Editor2D instances on a temporary directory and drives them with the same operation
 * objects the editor's modes execute, then checks the world objects, the undo history, saved and
 * reopened maps, and the Swing panes. Each call to editor() opens a new editor on the same
 * directory, and the reopening tests rely on it picking up the map saved there last. An offscreen
 * GL3 context is made current once for the whole class, and every editor frame opened during a
 * test is disposed after it.
 */
package owg.util.editor2d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import owg.util.DimensionSupplier;
import owg.util.data.Pair;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.example.ExampleRoomSettings;
import owg.util.editor2d.example.Marker;
import owg.util.editor2d.modes.BoxSelect;
import owg.util.editor2d.operations.ConstructorInvoker;
import owg.util.editor2d.operations.LinkOperation;
import owg.util.editor2d.operations.Transformation;
import owg.util.editor2d.operations.Unconstructor;
import owg.util.editor2d.operations.UnlinkOperation;
import owg.util.euclidian.V2D;

/**
 * Editor2D with the example's {@link Marker}: a saved map reopens with the same objects in the same places, and a move
 * is undone and redone. Objects are placed, moved and linked with the operations the editor's modes execute. Needs a
 * display (xvfb) for the editor window; runs with the working directory 001_owg, where the editor finds src/main/java.
 * The editor runs with a current GL context, as on its host's GL thread: it releases it while it shows its windows.
 */
class Editor2DTest {
	/**
	 * JUnit gives each test method its own directory, so a reopened editor only sees maps saved by
	 * that test.
	 */
	@TempDir
	File dir;
	/**
	 * Every editor built in a test is kept here so that closeWindows can dispose all of their
	 * frames.
	 */
	private final List<Editor2D> editors = new ArrayList<>();
	private static GLAutoDrawable gl;
	
	@BeforeAll
	static void makeAGLContextCurrent() {
		GLProfile profile = GLProfile.get(GLProfile.GL3);
		gl = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 1, 1);
		// Displaying once realizes the 1x1 drawable before its context is made current on this
		// thread.
		gl.display();
		gl.getContext().makeCurrent();
	}
	
	@AfterAll
	static void releaseTheGLContext() {
		gl.getContext().release();
		gl.destroy();
	}
	
	private Editor2D editor() {
		DimensionSupplier view = new DimensionSupplier() {
			@Override
			public int getWidth() {
				return 640;
			}
			
			@Override
			public int getHeight() {
				return 480;
			}
		};
		// The view is 640x480 and the camera's size matches it. The package passed is that of the
		// example Marker.
		Editor2D e = new Editor2D(new TreeInstanceList(), new Canvas(), dir, null, false, null, Editor2D.STEP_ONLY_EDITOR,
				ExampleRoomSettings.class, new Camera2D(view, new V2D(640, 480)), true, Marker.class.getPackage().getName());
		editors.add(e);
		return e;
	}
	
	@AfterEach
	void closeWindows() {
		for (Editor2D e : editors)
			e.getFrame().dispose();
	}
	
	private static Marker place(Editor2D e, double x, double y) {
		// The constructor currently selected in the editor is invoked at (x, y).
		ConstructorInvoker op = new ConstructorInvoker(e.getSelectedConstructorParams(), new V2D(x, y), true, true);
		// The Unconstructor is recorded as the inverse, so an undo removes the object again.
		e.execute(op, new Unconstructor(op), true, "Create", true, false);
		return (Marker) op.getCreatedObject(false).a;
	}
	
	/** Applies the change to the selected objects as one undoable operation, as the transformation modes do. */
	private static void transform(Editor2D e, Runnable change) {
		// Indices are copied before the change, and both Transformations work on the same set.
		Integer[] selected = e.selectedIndices.toArray(new Integer[0]);
		// Captured before change.run(), this Transformation holds the old state and is recorded as
		// the undo. The one built after the change holds the new state and is the redo.
		Transformation inverse = new Transformation(e, selected);
		change.run();
		e.execute(new Transformation(e, selected), inverse, true, "Transform", true, false);
	}
	
	private static String describe(Editor2D e) {
		StringBuilder sb = new StringBuilder();
		// Writes one line per world object: name, x,y, angle, then xscale x yscale.
		for (Pair<Placeable2D, ConstructorParams> p : e.worldObjectsImmutable) {
			Marker m = (Marker) p.a;
			sb.append(m.getName()).append(' ').append(m.getX()).append(',').append(m.getY()).append(' ')
					.append(m.getAngle()).append(' ').append(m.getXScale()).append('x').append(m.getYScale()).append('\n');
		}
		return sb.toString();
	}
	
	@Test
	void savedMapReopensWithTheSameObjectsInTheSamePlaces() throws Exception {
		Editor2D e = editor();
		place(e, 96, 64);
		Marker m = place(e, 224, 160);
		transform(e, () -> {
			m.setLocation(250, 170);
			m.setAngle(0.5f);
			m.setScale(2, 3);
		});
		String before = describe(e);
		e.save(new File(dir, "map.dat"));
		
		Editor2D reopened = editor();
		assertEquals(new File(dir, "map.dat"), reopened.currentFile());
		assertEquals(before, describe(reopened));
		// The second marker gets the name marker_0001 and carries the transformed location, angle
		// and scale, while the first keeps the defaults of 0 angle and 1x1 scale.
		assertEquals("marker 96.0,64.0 0.0 1.0x1.0\nmarker_0001 250.0,170.0 0.5 2.0x3.0\n", before);
		// The selection must also survive the save and reopen.
		assertEquals(e.selectedIndices, reopened.selectedIndices);
	}
	
	@Test
	void aMoveIsUndoneAndRedone() {
		Editor2D e = editor();
		Marker m = place(e, 96, 64);
		transform(e, () -> m.setLocation(200, 100));
		e.undo();
		assertEquals(new V2D(96, 64), new V2D(m.getX(), m.getY()));
		e.redo();
		assertEquals(new V2D(200, 100), new V2D(m.getX(), m.getY()));
		
		// Undoing the move and then executing a new transform must discard the undone move. The
		// redo that follows therefore leaves the marker at 0,32.
		e.undo();
		transform(e, () -> m.setLocation(0, 32));
		e.redo();
		assertEquals(new V2D(0, 32), new V2D(m.getX(), m.getY()), "a new operation after an undo drops the redo");
	}
	
	@Test
	void savedMapKeepsTheLinkAndTheRoomSetting() throws Exception {
		Editor2D e = editor();
		Marker a = place(e, 96, 64), b = place(e, 224, 160);
		// Links the "links" field of a to the "links" field of b. The link is applied here first,
		// then recorded with UnlinkOperation as its undo.
		LinkOperation linker = new LinkOperation(e, e.indexOf(a), "links", e.indexOf(b), "links");
		linker.applyWithoutCatch(e);
		e.execute(linker, new UnlinkOperation(linker), false, "Link", true, false);
		((ExampleRoomSettings) e.getRoomSettings()).title.set("Harbour");
		e.save(new File(dir, "linked.dat"));
		
		Editor2D reopened = editor(); // opens the last saved map with Editor2D.open
		Marker ra = (Marker) reopened.worldObjectsImmutable.get(0).a, rb = (Marker) reopened.worldObjectsImmutable.get(1).a;
		// After reopening, each side's links holds the other's links, and only that one entry.
		assertTrue(ra.links.contains(rb.links) && rb.links.contains(ra.links));
		assertEquals(1, ra.links.size());
		assertEquals("Harbour", ((ExampleRoomSettings) reopened.getRoomSettings()).title.get());
	}
	
	@Test
	void aMapWhoseRoomSettingIsEmptyReopens() throws Exception {
		Editor2D e = editor();
		place(e, 96, 64);
		((ExampleRoomSettings) e.getRoomSettings()).title.set(null);
		e.save(new File(dir, "untitled.dat"));
		
		Editor2D reopened = editor();
		assertEquals(describe(e), describe(reopened));
		assertNull(((ExampleRoomSettings) reopened.getRoomSettings()).title.get());
	}
	
	@Test
	void theParamsPaneLaysOutTheEditorsOfANewPivot() throws Exception {
		Editor2D e = editor();
		Marker m = place(e, 96, 64);
		// Off the event thread, revalidate posts itself to it, and there posts the layout: wait for both
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
		ObjectParamsPane pane = find(e.getFrame(), ObjectParamsPane.class);
		// A width above zero shows that the first child of the pane was laid out after the new
		// object became the pivot.
		assertTrue(pane.getComponent(0).getWidth() > 0, "the editors of " + m.getName() + " are laid out");
	}
	
	/** A marker with a procedure, which the params pane shows as a button. */
	public static class Buoy extends Marker {
		/**
		 * This (InstanceList, V2D) signature is the constructor that the test looks up by
		 * reflection.
		 */
		public Buoy(InstanceList list, V2D pos) {
			super(list, pos);
		}
		
		@AsButton
		public void ring() {
		}
	}
	
	@Test
	void theParamsPaneLocksTheProceduresOfThePivotWhileAModeRuns() throws Exception {
		Editor2D e = editor();
		// The Buoy is created from explicit ConstructorParams rather than from the editor's
		// selected constructor.
		ConstructorInvoker op = new ConstructorInvoker(new ConstructorParams(Buoy.class.getConstructor(InstanceList.class,
				V2D.class), new Object[2]), new V2D(96, 64), true, true);
		e.execute(op, new Unconstructor(op), true, "Create", true, false);
		// With BoxSelect as the running mode, the pane's button for ring must be disabled.
		e.setMode(new BoxSelect(e, BoxSelect.BoxSelectMode.BOX));
		assertFalse(find(find(e.getFrame(), ObjectParamsPane.class), JButton.class).isEnabled());
	}
	
	@Test
	void findObjectListIsSizedToTheObjectsThatMatch() {
		FilteredListModel<String> model = new FilteredListModel<>(new String[] { "marker", "marker_0001", "buoy" }, null);
		JList<String> list = new JList<>(model);
		// The preferred size is computed once before filtering. The check then requires that the
		// list's size follows the filter down to the single name "buoy", matching a fresh list on
		// the same model.
		list.getPreferredSize();
		model.setFilter(name -> name.startsWith("b"));
		assertEquals(new JList<>(model).getPreferredSize(), list.getPreferredSize());
	}
	
	/**
	 * Searches depth first in component order and returns the first instance of type, or null if
	 * there is none.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
