package owg.shallowserializer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reflection-based tool for writing the fields of an object to a stream and reading them back, one field per line.
 */
public class ShallowSerializer<T> {
	public static interface ToString<S> {
		public String toString(S value);
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Comment {
		public String value();
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PrintEnumConstants {
		public String value() default "Values: ";
	}
	
	public @interface SSConstructor {}
	
	public static final String DEFAULT_NULL_STRING = null;
	public static final String DEFAULT_SEPARATOR = "=";
	/**
	 * use <pre>warningPolicy = owg.shallowserializer.ShallowSerializer.WP_PRINT_ALL_ERRORS;</pre>
	 */
	public static final int WP_PRINT_ALL_ERRORS = 0;
	/**
	 * use <pre>warningPolicy = owg.shallowserializer.ShallowSerializer.WP_IGNORE_ALL_ERRORS;</pre>
	 */
	public static final int WP_IGNORE_ALL_ERRORS = -1;
	/**
	 * use <pre>warningPolicy = owg.shallowserializer.ShallowSerializer.WP_IGNORE_IO_EXCEPTION;</pre>
	 */
	public static final int WP_IGNORE_IO_EXCEPTION = 1;
	/**
	 * use <pre>warningPolicy = owg.shallowserializer.ShallowSerializer.WP_IGNORE_MISMATCHED_FIELDS;</pre>
	 */
	public static final int WP_IGNORE_MISMATCHED_FIELDS = 2;
	/**
	 * use <pre>warningPolicy = owg.shallowserializer.ShallowSerializer.WP_IGNORE_DUPLICATE_FIELDS;</pre>
	 */
	public static final int WP_IGNORE_DUPLICATE_FIELDS = 4;
	/**
	 * use <pre>warningPolicy = owg.shallowserializer.ShallowSerializer.WP_IGNORE_BAD_ANNOTATIONS;</pre>
	 */
	public static final int WP_IGNORE_BAD_ANNOTATIONS = 8;
	/**
	 * use <pre>warningPolicy = owg.shallowserializer.ShallowSerializer.WP_IGNORE_SECURITY_EXCEPTION;</pre>
	 */
	public static final int WP_IGNORE_SECURITY_EXCEPTION = 16;
	/**
	 * use <pre>warningPolicy = owg.shallowserializer.ShallowSerializer.WP_IGNORE_PARSE_EXCEPTION</pre>
	 */
	public static final int WP_IGNORE_PARSE_EXCEPTION = 32;
	/**
	 * This registry is shared by all instances, and registering a type again replaces its earlier
	 * serializer.
	 */
	private static HashMap<Class<?>, ToString<?>> internalSerializers = new HashMap<>();
	Class<T> targetClass;
	Constructor<T> constructor;
	/**
	 * The String which is printed when a field of type String returns null when it is queried.
	 */
	String nullString = DEFAULT_NULL_STRING;
	/**
	 * Bit flags selecting which kinds of warnings are suppressed.
	 */
	int warningPolicy = WP_PRINT_ALL_ERRORS;
	String separator = DEFAULT_SEPARATOR;
	NullBehaviour nullBehaviour = NullBehaviour.KEEP_DEFAULT_VALUE;

	/**
	 * Registers the serializer used to turn values of the given type into strings.
	 * @param type
	 * @param serializer
	 */
	public static <S> void registerInternalSerializer(Class<S> type, ToString<S> serializer) {
		internalSerializers.put(type, serializer);
	}

	/**
	 * This adds to the TypeParser registry used by every serializer.
	 */
	public static <S> void registerInternalParser(Class<S> type, TypeParser.Parser<S> parser) {
		TypeParser.registerParser(type, parser);
	}

	static {
		// name(), not toString(), so an overridden toString does not change the written form.
		registerInternalSerializer(Enum.class, new ToString<Enum>() {
			@Override
			public String toString(Enum value) {
				return value.name();
			}
		});
		// Arrays.toString gives the form "[1, 2, 3]". Null arrays never get here because toString
		// returns "null" first.
		registerInternalSerializer(byte[].class, new ToString<byte[]>() {
			@Override
			public String toString(byte[] value) {
				return Arrays.toString(value);
			}
		});
		registerInternalSerializer(short[].class, new ToString<short[]>() {
			@Override
			public String toString(short[] value) {
				return Arrays.toString(value);
			}
		});
		registerInternalSerializer(int[].class, new ToString<int[]>() {
			@Override
			public String toString(int[] value) {
				return Arrays.toString(value);
			}
		});
		registerInternalSerializer(long[].class, new ToString<long[]>() {
			@Override
			public String toString(long[] value) {
				return Arrays.toString(value);
			}
		});
		registerInternalSerializer(float[].class, new ToString<float[]>() {
			@Override
			public String toString(float[] value) {
				return Arrays.toString(value);
			}
		});
		registerInternalSerializer(double[].class, new ToString<double[]>() {
			@Override
			public String toString(double[] value) {
				return Arrays.toString(value);
			}
		});
		registerInternalSerializer(char[].class, new ToString<char[]>() {
			@Override
			public String toString(char[] value) {
				return Arrays.toString(value);
			}
		});
		registerInternalSerializer(boolean[].class, new ToString<boolean[]>() {
			@Override
			public String toString(boolean[] value) {
				return Arrays.toString(value);
			}
		});
		registerInternalSerializer(Byte[].class, new GenericArrayToString<Byte>());
		registerInternalSerializer(Short[].class, new GenericArrayToString<Short>());
		registerInternalSerializer(Integer[].class, new GenericArrayToString<Integer>());
		registerInternalSerializer(Long[].class, new GenericArrayToString<Long>());
		registerInternalSerializer(Float[].class, new GenericArrayToString<Float>());
		registerInternalSerializer(Double[].class, new GenericArrayToString<Double>());
		registerInternalSerializer(Character[].class, new GenericArrayToString<Character>());
		registerInternalSerializer(Boolean[].class, new GenericArrayToString<Boolean>());
		registerInternalSerializer(String[].class, new GenericArrayToString<String>());
	}
	
	/**
	 * Looks up the no-args constructor of the given clazz. If there is no such constructor, throws a RuntimeException.
	 * @param clazz
	 * @throws RuntimeException
	 */
	public ShallowSerializer(Class<T> clazz) throws RuntimeException {
		this.targetClass = clazz;
		try {
			// getDeclaredConstructor also finds private constructors, and setAccessible lets them
			// be called.
			constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Cannot create a " + this.getClass().getSimpleName() + " for class: " + clazz + " because it does not have an "
					+ "accessible no-args constructor...", e);
		}
	}

	/**
	 * Set the warning policy. There are several built-in warning policies, and several available handling flags.
	 * @param wp
	 */
	public void setWarningPolicy(int wp) {
		this.warningPolicy = wp;
	}

	public int getWarningPolicy() {
		return warningPolicy;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getSeparator() {
		return separator;
	}

	public void setNullString(String nullString) {
		this.nullString = nullString;
	}

	public String getNullString() {
		return nullString;
	}

	public void setNullBehaviour(NullBehaviour behaviour) {
		this.nullBehaviour = behaviour;
	}

	public NullBehaviour getNullBehaviour() {
		return nullBehaviour;
	}

	public void write(String fname, T object) {
		write(new File(fname), object);
	}

	/**
	 * Write the given object to the given file.
	 * @param file
	 * @param object
	 */
	public void write(File file, T object) {
		File dir = file.getParentFile();
		// A bare file name has no parent, so nothing is created in that case.
		if (dir != null && !dir.exists()) { // create the dir for the given file if it doesn't exist yet
			if (!dir.mkdirs()) {
				throw new RuntimeException("Could not create directory: " + dir);
			}
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			write(fos, object);
		} catch (IOException e) {
			if ((warningPolicy & ShallowSerializer.WP_IGNORE_IO_EXCEPTION) == 0) {
				System.err.println("Warning: Could not create file output stream for: " + object + " to file " + file);
				e.printStackTrace();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// Close failures are printed whatever the warning policy.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Write the given object to the given stream. Each line looks like: "fieldName" "separator" "fieldValue".
	 * Transient and static fields are skipped.
	 * @param stream
	 * @param object
	 * @throws IOException
	 */
	public void write(OutputStream stream, T object) throws IOException {
		PrintStream pw = null;
		try {
			pw = new PrintStream(stream);

			// Only fields declared on targetClass are written; inherited fields are neither
			// written nor read.
			Field[] fields = targetClass.getDeclaredFields();
			for (Field field : fields) {
				if (Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) { // leave transient and static fields out
					continue;
				}

				field.setAccessible(true); // we don't care about permission levels when writing

				// check any annotations for @Comment, etc.
				Annotation[] anns = field.getAnnotations();
				// Annotation lines come before their field line. If their text contains the
				// separator, read treats them as field lines.
				for (Annotation c : anns) {
					if (c instanceof Comment) { // append a comment line before each field.
						pw.println(((Comment) c).value());
					} else if (c instanceof PrintEnumConstants) {
						if (field.getType().isEnum()) {
							pw.println(((PrintEnumConstants) c).value() + enumConstantsString(field.getType()));
						} else {
							if ((warningPolicy & WP_IGNORE_BAD_ANNOTATIONS) == 0) {
								System.err.println("Warning: " + field + " has a " + PrintEnumConstants.class.getSimpleName()
										+ " annotation, but is " + "not an enum type...");
							}
						}
					}
				}
				String name = field.getName();
				Object value = field.get(object);
				Class<?> fieldType = field.getType();
				if (fieldType.isPrimitive()) {
					fieldType = Boxed.getBoxedType(fieldType);
				}

				String serializedString;
				// Null Strings use nullString, while other null values print as "null" through
				// toString.
				if (fieldType == String.class && value == null) {
					serializedString = nullString; // note: just uses the nullString, disregards NullBehaviour
				} else {
					serializedString = toString(fieldType, value);
				}
				// Each line has the form "count = 5". Read splits on the first separator, so a
				// field name must not contain it.
				pw.println(name + ' ' + separator + ' ' + serializedString);

				// check for errors
				if (pw.checkError()) {
					throw new IOException("Failed to write stream: " + stream);
				}

			}

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			if ((warningPolicy & WP_IGNORE_SECURITY_EXCEPTION) == 0) {
				System.err.println("Warning: Unexpected error in writing stream for object: " + object);
				e.printStackTrace();
			}
		} finally {
			if (pw != null) {
				// The stream is flushed but not closed, so the caller keeps ownership of it.
				pw.flush();
			}
		}
	}

	private String enumConstantsString(Class<?> enumClass) {
		StringBuilder sb = new StringBuilder();
		Object[] constants = enumClass.getEnumConstants();

		// An enum with no constants prints "N/A".
		if (constants.length > 0) {
			sb.append(((Enum) constants[0]).name());
			for (int i = 1; i < constants.length; ++i) {
				sb.append(", ");
				sb.append(((Enum) constants[i]).name());
			}
		} else {
			sb.append("N/A");
		}
		return sb.toString();
	}

	public static String toString(Class<?> fieldType, Object value) {
		if (value == null) {
			return "null";
		}

		ToString ts = getToString(fieldType);

		if (ts == null) {
			return value.toString();
		} else {
			// Class.cast throws for a primitive class with any non-null value, so primitive types
			// skip the cast. write boxes them before calling this.
			if (fieldType.isPrimitive()) {
				return ts.toString(value);
			} else {
				return ts.toString(fieldType.cast(value));
			}
		}
	}

	/**
	 * Each enum is its own class, so all of them share the single Enum.class entry.
	 */
	private static ToString<?> getToString(Class<?> fieldType) {
		if (fieldType.isEnum()) {
			return internalSerializers.get(Enum.class);
		} else {
			return internalSerializers.get(fieldType);
		}
	}

	/**
	 * Read the object from filename
	 * @param fname filename.
	 * @return
	 */
	public T read(String fname) {
		return read(new File(fname));
	}

	/**
	 * Read the object from file
	 * @param file
	 * @return
	 */
	public T read(File file) {
		// The instance is built before the existence check, so a missing file yields a
		// constructor-default object.
		T instance = createInstance();
		if (!file.exists()) {
			return instance; // default instance
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			read(fis, instance);
		} catch (IOException e) {
			if ((warningPolicy & WP_IGNORE_IO_EXCEPTION) == 0) {
				System.err.println("Warning: The file " + file + " was not successfully read - Details:");
				e.printStackTrace();
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return instance;
	}

	private T createInstance() {
		T instance;
		try {
			instance = constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(this + " could not create a new instance...", e);
		}
		return instance;
	}

	/**
	 * Read the fields of the given instance from the given stream.
	 * @param inputStream
	 * @param instance
	 */
	public void read(InputStream inputStream, T instance) throws IOException {
		BufferedReader br = null;
		InputStreamReader fr = null;
		try {
			// Both sides use the platform default charset, matching the PrintStream used by write.
			fr = new InputStreamReader(inputStream);
			br = new BufferedReader(fr);

			Field[] fields = targetClass.getDeclaredFields();
			HashSet<String> readFields = new HashSet<String>();

			String in; // current line read from the stream
			int eqLoc; // the location of the separator
			String name;
			Field field;
			String strVal; // value of the field in the line (should give the field's type).

			HashMap<String, Field> map = new HashMap<String, Field>();
			for (Field field1 : fields) {
				// This filter must match the one in write, or written lines turn into
				// mismatched-field warnings on read.
				if (Modifier.isTransient(field1.getModifiers()) || Modifier.isStatic(field1.getModifiers())) {
					continue;
				}
				field1.setAccessible(true);
				map.put(field1.getName(), field1);
			}

			while ((in = br.readLine()) != null) {
				// The first occurrence of the separator splits the line. Lines without it, such as
				// annotation lines, are skipped silently.
				eqLoc = in.indexOf(separator);
				if (eqLoc != -1) {
					name = in.substring(0, eqLoc).trim();
					field = map.get(name);

					// The warning does not stop the assignment, so the last occurrence of a name
					// wins. Unknown names are recorded too.
					if (!readFields.add(name) && ((warningPolicy & WP_IGNORE_DUPLICATE_FIELDS) == 0)) {
						System.err.println(this + ": Warning: Duplicate field name " + name + " in stream");
					}

					if (field == null) { // no field found for name
						if ((warningPolicy & WP_IGNORE_MISMATCHED_FIELDS) == 0) {
							System.err.println("Warning: " + targetClass.getSimpleName() + " has no field called " + name);
						}
					} else {
						strVal = in;
						try {
							Object defaultValue = field.get(instance);
							Object value;
							if (field.getType() == String.class) {
								// Only one space after the separator is removed, and the rest is
								// kept. For example, "title = hi " gives "hi ", with the trailing
								// space kept.
								strVal = in.substring(eqLoc + separator.length());
								if (strVal.startsWith(" ")) { // there is an extra space after the separator
									strVal = strVal.substring(1);
								}
								// With the default null nullString, String.valueOf yields "null".
								// That matches what write prints for a null String, so null
								// survives a round trip.
								value = (strVal.equals(String.valueOf(nullString))) ? null : strVal;
							} else {
								strVal = in.substring(eqLoc + separator.length()).trim();
								// NumberFormatException extends IllegalArgumentException, so bad
								// numbers only skip this field. Any other exception from parsing
								// ends the whole read in the outer handler, and later lines are
								// not applied.
								value = TypeParser.parseWithDefault((Class) field.getType(), strVal, defaultValue);
							}

							// A null result is applied only under REPLACE_WITH_NULL; otherwise the
							// field keeps its current value. Setting null on a primitive field
							// throws IllegalArgumentException, which is reported as a parse
							// warning.
							if (value == null && (nullBehaviour != NullBehaviour.REPLACE_WITH_NULL)) {
								continue;
							}
							field.set(instance, value);
						} catch (IllegalArgumentException e) {
							if ((warningPolicy & WP_IGNORE_PARSE_EXCEPTION) == 0) {
								System.err.println("Warning: Error in parsing field " + field.getName() + "(" + field.getType().getSimpleName() + "): "
										+ strVal);
								e.printStackTrace();
							}
						}
					}
				}
			}

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			if ((warningPolicy & WP_IGNORE_SECURITY_EXCEPTION) == 0) {
				System.err.println("Warning: Unexpected error in reading stream for object: " + instance);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the given object to new instance and returns that object.
	 * @param object
	 * @return
	 */
	public T copy(T object) {
		T instance = createInstance();

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			this.write(out, object);
			out.close();
			byte[] bytes = out.toByteArray();
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			this.read(bis, instance);
		} catch (IOException e) {
			if ((warningPolicy & WP_IGNORE_IO_EXCEPTION) == 0) {
				System.err.println("Warning: Error copying object " + object + " - Details:");
				e.printStackTrace();
			}
		}

		return instance;
	}

	/**
	 * What to do when a read value is null.
	 */
	public static enum NullBehaviour {
		REPLACE_WITH_NULL, KEEP_DEFAULT_VALUE;
	}
}
