package owg.util.editor2d;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringJoiner;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import owg.util.awt.TypeEditor;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.V2D;

/**
 * The constructor chooser of the editor window: one tab per public constructor of the chosen placeable class, with a
 * {@link TypeEditor} for each parameter that the editor does not supply itself (instance list, editor, position). The
 * last-used values and the chosen tab are kept per class in <code>&lt;workingDir&gt;/editorSettings/classUI</code>.
 */
public class ClassUI extends JPanel {
	private static final long serialVersionUID = 1L;
	/** Own instance, since the files are written from the Swing thread while the editor may use the shared ones. */
	private static final Kryo kryo = new Kryo();
	
	private final Editor2DUI ui;
	private final JTabbedPane tabs = new JTabbedPane();
	private Constructor<? extends Placeable2D>[] constructors;
	/** Per tab and parameter, the editor or null where the editor supplies the value. */
	private TypeEditor<?>[][] editors;
	
	public ClassUI(Editor2DUI ui, Class<? extends Placeable2D> c) {
		super(new BorderLayout());
		this.ui = ui;
		setBorder(BorderFactory.createTitledBorder("Constructor"));
		add(tabs, BorderLayout.CENTER);
		setClass(c);
	}
	
	/** Shows the constructors of the class with the values and the tab last used for it. */
	@SuppressWarnings("unchecked")
	public void setClass(Class<? extends Placeable2D> c) {
		tabs.removeAll();
		constructors = (Constructor<? extends Placeable2D>[]) c.getConstructors();
		// Gives a fixed tab order, since getConstructors returns constructors in no particular
		// order. The saved tab index depends on this order.
		Arrays.sort(constructors, Comparator.comparingInt((Constructor<?> k) -> k.getParameterCount())
				.thenComparing(k -> signature(k.getParameterTypes())));
		editors = new TypeEditor<?>[constructors.length][];
		HashMap<String, Object[]> stored = readParams(c);
		for (int i = 0; i < constructors.length; i++) {
			Class<?>[] types = constructors[i].getParameterTypes();
			// Values are keyed by the full signature, so they survive reordering but are dropped
			// once a constructor's parameter types change.
			Object[] values = stored.get(signature(types));
			tabs.addTab(title(types), makeTab(i, values));
		}
		int tab = readTabIndex(c);
		// A saved index that is out of range, for example after constructors were removed, is
		// ignored and the default tab stays selected.
		if (tab >= 0 && tab < tabs.getTabCount())
			tabs.setSelectedIndex(tab);
		revalidate();
		repaint();
	}
	
	private JPanel makeTab(int index, Object[] values) {
		Constructor<? extends Placeable2D> k = constructors[index];
		Class<?>[] types = k.getParameterTypes();
		Parameter[] parameters = k.getParameters();
		// Slots of the supplied parameters stay null; values() relies on this to store null for
		// them.
		TypeEditor<?>[] eds = editors[index] = new TypeEditor<?>[types.length];
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		for (int i = 0; i < types.length; i++) {
			if (isSupplied(types, i))
				continue;
			// Parameter names are present only if the class was compiled with them; otherwise only
			// the type is shown.
			String name = types[i].getSimpleName() + (parameters[i].isNamePresent() ? " " + parameters[i].getName() : "");
			JLabel label = new JLabel(name + " ");
			c.gridx = 0;
			c.weightx = 0;
			panel.add(label, c);
			c.gridx = 1;
			c.weightx = 1;
			try {
				eds[i] = editor(types[i], values == null ? null : values[i], new SP(parameters[i].getAnnotations()));
				label.setToolTipText(eds[i].getToolTipText());
				panel.add(eds[i], c);
			} catch (IllegalArgumentException e) {
				// eds[i] stays null here, so this parameter is saved and passed as null.
				panel.add(new JLabel("(no editor, passes null)"), c);
			}
			c.gridy++;
		}
		// gridy is still 0 when the constructor has no parameters or the editor supplies all of
		// them.
		if (c.gridy == 0)
			panel.add(new JLabel("No parameters"), c);
		return panel;
	}
	
	@SuppressWarnings("unchecked")
	private static <Y> TypeEditor<Y> editor(Class<Y> type, Object value, SP modifiers) {
		return TypeEditorFactory.getEditor(type, (Y) value, modifiers);
	}
	
	/** Whether the parameter is the instance list, the editor or the position, which the editor fills in itself. */
	private static boolean isSupplied(Class<?>[] types, int i) {
		// Uses the same indexOf as ConstructorParams, so the UI hides exactly the slots that
		// ConstructorParams nulls. Only the first match of each kind is supplied; a second V2D
		// parameter gets an editor.
		return i == ConstructorParams.indexOf(types, InstanceList.class) || i == ConstructorParams.indexOf(types, Editor2D.class)
				|| i == ConstructorParams.indexOf(types, V2D.class);
	}
	
	private static String title(Class<?>[] types) {
		StringJoiner j = new StringJoiner(", ", "(", ")");
		for (Class<?> t : types)
			j.add(t.getSimpleName());
		return j.toString();
	}
	
	private static String signature(Class<?>[] types) {
		StringJoiner j = new StringJoiner(",");
		for (Class<?> t : types)
			j.add(t.getName());
		return j.toString();
	}
	
	/** The values shown in the tab, null where there is no editor or the value would not be passed to the constructor. */
	private Object[] values(int tab) {
		Object[] values = new Object[editors[tab].length];
		for (int i = 0; i < values.length; i++)
			if (editors[tab][i] != null && ConstructorParams.isPassed(editors[tab][i].getValue()))
				values[i] = editors[tab][i].getValue();
		return values;
	}
	
	/** The recipe for the constructor of the chosen tab with the values shown in it, or null if there is none. */
	public ConstructorParams getConstructorParams() {
		int tab = tabs.getSelectedIndex();
		// Is -1 when there are no tabs, that is, when the class has no public constructors.
		if (tab < 0)
			return null;
		return new ConstructorParams(constructors[tab], values(tab));
	}
	
	private File file(Class<?> c, String ending) {
		File dir = new File(ui.editor.workingDir, "editorSettings/classUI");
		// The result of mkdirs is ignored; a failure shows up when the file is opened.
		dir.mkdirs();
		return new File(dir, c.getName() + ending);
	}
	
	/** Saves the values shown for each constructor of the class, keyed by the constructor's parameter types. */
	public void dumpParamsToFiles(Class<? extends Placeable2D> c) {
		HashMap<String, Object[]> map = new HashMap<>();
		for (int i = 0; i < constructors.length; i++)
			map.put(signature(constructors[i].getParameterTypes()), values(i));
		synchronized (kryo) {
			try (Output out = new Output(new FileOutputStream(file(c, ".params.dat")))) {
				kryo.writeObject(out, map);
			} catch (Exception e) {
				System.err.println("Warning: Could not save the constructor parameters of " + c.getName() + ": " + e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<String, Object[]> readParams(Class<?> c) {
		File f = file(c, ".params.dat");
		if (f.exists()) {
			synchronized (kryo) {
				try (Input in = new Input(new FileInputStream(f))) {
					// Any failure, including a corrupt or stale file, falls back to an empty map,
					// so the tabs open without stored values.
					return kryo.readObject(in, HashMap.class);
				} catch (Exception e) {
					System.err.println("Warning: Could not read the constructor parameters in " + f + ": " + e);
				}
			}
		}
		return new HashMap<>();
	}
	
	/** Saves the index of the chosen constructor tab of the class. */
	public void dumpTabIndexToFile(Class<? extends Placeable2D> c) {
		try {
			Files.write(file(c, ".tab.txt").toPath(), String.valueOf(tabs.getSelectedIndex()).getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			System.err.println("Warning: Could not save the constructor tab of " + c.getName() + ": " + e);
		}
	}
	
	private int readTabIndex(Class<?> c) {
		File f = file(c, ".tab.txt");
		try {
			// A missing file gives -1, which setClass treats as no stored choice.
			return f.exists() ? Integer.parseInt(new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim()) : -1;
		} catch (IOException | NumberFormatException e) {
			System.err.println("Warning: Could not read the constructor tab in " + f + ": " + e);
			return -1;
		}
	}
}
