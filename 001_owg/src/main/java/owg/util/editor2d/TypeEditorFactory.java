/*
 * Builds a Swing TypeEditor for a value's class by looking up a generator registered for that
 * class or, failing that, its nearest registered superclass. The static block registers generators
 * for enums, string lists and arrays, vector and color types, boxed primitives, booleans and
 * strings, each supplying a default when the initial value is null. SP modifiers steer the result:
 * they can allow null, supply filters and delimiters, turn a String into a choice among file
 * names, and set the tooltip. registerEditor can add or replace generators at any time, and
 * getEditor consults the current map.
 */
package owg.util.editor2d;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import owg.shallowserializer.Boxed;
import owg.util.Calc;
import owg.util.awt.BooleanEditor;
import owg.util.awt.ColorFEditor;
import owg.util.awt.EnumEditor;
import owg.util.awt.StringArrayEditor;
import owg.util.awt.StringConstantEditor;
import owg.util.awt.StringFormattedEditor;
import owg.util.awt.StringListEditor;
import owg.util.awt.TypeEditor;
import owg.util.data.OwgEnum;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

/**
 * <p>
 * Given a type and an optional initial value this returns a {@link TypeEditor} to represent that type.
 * 
 */
public class TypeEditorFactory {
	
	/**
	 * Transforms file names into files; by default it is {@code fname -> new File(fname)}
	 */
	public static Function<String, File> fileTransform = (fname) -> new File(fname);
	
	/**
	 * Creates an editor for one declared type, given the exact requested class, a possibly null
	 * initial value and the modifiers attached to the property.
	 */
	public static interface TypeEditorGenerator<X> {
		
		public TypeEditor<X> getEditor(Class<X> type, X value, SP modifiers);
	}
	/**
	 * Keyed by exact class; getEditor reaches superclass entries by walking up the hierarchy
	 * itself.
	 */
	private static final HashMap<Class<?>, TypeEditorGenerator<?>> generators = new HashMap<Class<?>, TypeEditorGenerator<?>>();
	
	static {
		TypeEditorGenerator<Enum<?>> enumGen = new TypeEditorGenerator<Enum<?>>() {
			
			@SuppressWarnings({"rawtypes", "unchecked"})
			@Override
			public TypeEditor<Enum<?>> getEditor(Class<Enum<?>> type, Enum<?> value, SP modifiers) {
				// A null value is replaced by the first declared constant unless SP.AllowNull is
				// present, in which case null is passed on to the editor.
				return new EnumEditor(type, value == null && !modifiers.contains(SP.AllowNull.class) ? type
						.getEnumConstants()[0]
						: value);
			}
			
		};
		// Enum types find this generator through the superclass lookup in getEditor
		registerEditor(Enum.class, enumGen);
		// Registered under the raw ArrayList class, so any ArrayList property gets this
		// string-list editor, with splitting, display and empty-string handling taken from the
		// modifiers.
		TypeEditorGenerator<ArrayList<String>> listGen = new TypeEditorGenerator<ArrayList<String>>() {
			
			@Override
			public TypeEditor<ArrayList<String>> getEditor(Class<ArrayList<String>> type, ArrayList<String> value, SP modifiers) {
				return new StringListEditor(value, modifiers.getFilter(), modifiers.getSplitDelimiter(), modifiers
						.getDisplayDelimiter(), modifiers.shouldRetainEmptyStrings());
			}
			
		};
		registerEditor(ArrayList.class, listGen);
		registerEditor(String[].class, (type, value, modifiers) -> new StringArrayEditor(value, modifiers.getFilter(),
				modifiers.getSplitDelimiter(), modifiers.getDisplayDelimiter(), modifiers.shouldRetainEmptyStrings()));
		registerEditor(V2D.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? new V2D()
				: value));
		registerEditor(V2F.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? new V2F()
				: value));
		registerEditor(V3D.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? new V3D()
				: value));
		registerEditor(V3F.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? new V3F()
				: value));
		registerEditor(ColorF.class, (type, value, modifiers) -> new ColorFEditor(value == null ? new ColorF(1, 1, 1, 1)
				: value));
		// The explicit casts unbox the value so the conditional yields a primitive of the same
		// width as the default; for example a null Short becomes (short) 0.
		registerEditor(Byte.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? (byte) 0
				: (byte) value));
		registerEditor(Short.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? (short) 0
				: (short) value));
		registerEditor(Integer.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? 0
				: (int) value));
		registerEditor(Long.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? 0L
				: (long) value));
		registerEditor(Float.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? 0.f
				: value));
		registerEditor(Double.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? 0.0
				: (double) value));
		registerEditor(Character.class, (type, value, modifiers) -> new StringFormattedEditor<>(type, value == null ? 'a'
				: (char) value));
		registerEditor(Boolean.class, (type, value, modifiers) -> new BooleanEditor(value == null ? false
				: (boolean) value));
		// With SP.FileList the string is chosen from file names found under the folder given by
		// the modifiers, resolved through fileTransform; otherwise it is edited as free text,
		// defaulting to the empty string.
		registerEditor(String.class, (type, value, modifiers) -> {
			SP.FileList fl = modifiers.getInstanceOf(SP.FileList.class);
			if (fl != null) {
				String[] fileNames;
				if (fl.recursive()) {
					List<String> workingNames = new ArrayList<>();
					// The recursive variant collects names into workingNames, whose size is used
					// to size the resulting array.
					fileNames = Calc.listFileNamesRecursive(fileTransform.apply(modifiers.getFolder()), workingNames,
							modifiers.getFileTypes().allowFiles(), modifiers.getFileTypes().allowFolders()).toArray(
							new String[workingNames.size()]);
				} else {
					fileNames = Calc.listFileNames(fileTransform.apply(modifiers.getFolder()), modifiers.getFileTypes()
							.allowFiles(), modifiers.getFileTypes().allowFolders());
				}
				// Names are first filtered, then each is rewritten by the configured
				// StringProcessor; SP.AllowNull decides whether the editor accepts no selection.
				return new StringConstantEditor(value, modify(Calc.filter(fileNames, modifiers.getFilter()), modifiers
						.getStringProcessor()), modifiers.contains(SP.AllowNull.class));
			} else {
				return new StringFormattedEditor<>(type, value == null ? "" : value);
			}
		});
	}
	
	/**
	 * Assigns a {@link TypeEditorGenerator} to a given type. If an editor is already registered for the type, this
	 * method will overwrite the old editor.
	 * 
	 * <p>
	 * 
	 * @param <Y>
	 *            The type of the {@link TypeEditorGenerator} to register
	 * @param type
	 *            The class type to register the generator to
	 * @param gen
	 *            The generator to use for constructing new {@link TypeEditor}s when
	 *            {@link #getEditor(Class, Object, SP)} is called for objects of the given type
	 */
	public static <Y> void registerEditor(Class<Y> type, TypeEditorGenerator<? extends Y> gen) {
		// A later registration for the same class replaces the earlier one, including the ones
		// from the static block.
		generators.put(type, gen);
	}
	
	/**
	 * Instantiates the processor class through its no-args constructor on every call and rewrites
	 * the array in place; any failure, including instantiation, is rethrown wrapped in a
	 * RuntimeException.
	 */
	private static String[] modify(String[] fnames, Class<? extends SP.StringProcessor> processorClass) {
		try {
			SP.StringProcessor p = processorClass.newInstance();
			for (int i = 0; i < fnames.length; i++) {
				fnames[i] = p.modify(fnames[i]);
			}
			return fnames;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <Y> TypeEditor<Y> getEditor(Class<Y> type, Y value, SP modifiers) {
		// Boxing first lets int.class find the generator registered for Integer.class.
		if (type.isPrimitive()) {
			type = Boxed.getBoxedType(type);
		}
		TypeEditorGenerator<Y> gen = null;
		Class<?> t = type;
		// Walks from the requested class upward until a generator is found; for an enum MyEnum the
		// chain is MyEnum then Enum, which hits the enum generator. Interfaces are never searched,
		// and reaching past Object leaves gen null.
		do {
			gen = (TypeEditorGenerator<Y>) generators.get(t);
			if (gen != null) {
				break;
			}
			t = t.getSuperclass();
		} while (t != null);
		if (gen == null) {
			throw new IllegalArgumentException("No editor defined for argument type: " + type);
		}
		// Falling back to Enum or OwgEnum is expected for their subclasses, so only other
		// superclass fallbacks print a warning.
		if (type != t && t != Enum.class && t != OwgEnum.class) {
			System.err.println("Warning: No editor for type " + type + ". Trying to use editor for " + t + " instead.");
		}
		// A constant with its own class body has an anonymous subclass of the enum; its lookup
		// also ends at Enum, but isEnum() is false for it, which this assertion reports.
		assert t != Enum.class || type.isEnum() : "Cannot create editor for " + type
				+ " because it appears to be an anonymous enum class. Pass the declaring enum class instead.";
		TypeEditor<Y> editor = gen.getEditor(type, value, modifiers);
		// The tooltip comes from the modifiers after the generator runs, so generators need not
		// set it themselves.
		editor.setToolTipText(modifiers.getToolTipText());
		return editor;
	}
}
