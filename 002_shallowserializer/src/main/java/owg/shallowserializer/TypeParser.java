package owg.shallowserializer;

import java.util.HashMap;

/**
 * Default parsers for a few basic types, and a registry for adding parsers for additional types.
 */
public class TypeParser {

	public static interface Parser<T> {
		/**
		 * Parses the given string to a value of the given type.
		 * @param type
		 * @param strValue
		 * @param defaultValue the current value of the target, if any
		 * @return
		 * @throws IllegalArgumentException
		 */
		public T parse(Class<T> type, String strValue, T defaultValue) throws IllegalArgumentException;
	}

	/**
	 * Keys are exact classes, so subclasses find no parser unless registered themselves.
	 */
	private static HashMap<Class<?>, Parser<?>> register = new HashMap<Class<?>, Parser<?>>();

	/**
	 * Sets the parser used for the given type.
	 * @param type
	 * @param parser
	 */
	public static <T> void registerParser(Class<T> type, Parser<T> parser) {
		register.put(type, parser);
	}

	public static final Parser<Boolean> booleanParser = new Parser<Boolean>() {
		@Override
		public Boolean parse(Class<Boolean> type, String strValue, Boolean defaultValue) throws IllegalArgumentException {
			// Anything other than "true" (ignoring case) gives false, and this never throws.
			return Boolean.parseBoolean(strValue);
		}
	};
	public static final Parser<Byte> byteParser = new Parser<Byte>() {
		public Byte parse(Class<Byte> type, String strValue, Byte defaultValue) throws IllegalArgumentException {
			// The narrowing cast wraps silently: "300" becomes 44 for a byte.
			return (byte) IntegerDecoder.decode(strValue);
		}
	};
	public static final Parser<Short> shortParser = new Parser<Short>() {
		public Short parse(Class<Short> type, String strValue, Short defaultValue) throws IllegalArgumentException {
			// The value wraps silently, as in "70000" becoming 4464 for a short.
			return (short) IntegerDecoder.decode(strValue);
		}
	};
	public static final Parser<Integer> intParser = new Parser<Integer>() {
		@Override
		public Integer parse(Class<Integer> type, String strValue, Integer defaultValue) throws IllegalArgumentException {
			return (int) IntegerDecoder.decode(strValue);
		}
	};
	public static final Parser<Long> longParser = new Parser<Long>() {
		@Override
		public Long parse(Class<Long> type, String strValue, Long defaultValue) throws IllegalArgumentException {
			return IntegerDecoder.decode(strValue);
		}
	};
	public static final Parser<Float> floatParser = new Parser<Float>() {
		@Override
		public Float parse(Class<Float> type, String strValue, Float defaultValue) throws IllegalArgumentException {
			return Float.parseFloat(strValue);
		}
	};
	public static final Parser<Character> charParser = new Parser<Character>() {
		@Override
		public Character parse(Class<Character> type, String strValue, Character defaultValue) throws IllegalArgumentException {
			// Only the first character is used, so "ab" gives 'a'. An empty value throws
			// StringIndexOutOfBoundsException, which is not an IllegalArgumentException.
			return strValue.charAt(0);
		}
	};
	public static final Parser<Double> doubleParser = new Parser<Double>() {
		@Override
		public Double parse(Class<Double> type, String strValue, Double defaultValue) throws IllegalArgumentException {
			return Double.parseDouble(strValue);
		}
	};

	/**
	 * Just returns the strValue.
	 */
	public static final Parser<String> stringParser = new Parser<String>() {
		@Override
		public String parse(Class<String> type, String strValue, String defaultValue) throws IllegalArgumentException {
			return strValue;
		}
	};

	/**
	 * Returns an enum of this type given by its name.
	 * 
	 */
	public static final EnumParser enumParser = new EnumParser();

	static {
		// primitives and their wrappers
		registerParser(Boolean.class, booleanParser);
		// The primitive TYPE entries matter for parse, which does not box. parseWithDefault boxes
		// before lookup.
		registerParser(Boolean.TYPE, booleanParser);

		registerParser(Byte.class, byteParser);
		registerParser(Byte.TYPE, byteParser);
		registerParser(Short.class, shortParser);
		registerParser(Short.TYPE, shortParser);
		registerParser(Integer.class, intParser);
		registerParser(Integer.TYPE, intParser);
		registerParser(Long.class, longParser);
		registerParser(Long.TYPE, longParser);
		registerParser(Float.class, floatParser);
		registerParser(Float.TYPE, floatParser);
		registerParser(Double.class, doubleParser);
		registerParser(Double.TYPE, doubleParser);
		registerParser(Character.class, charParser);
		registerParser(Character.TYPE, charParser);
		registerParser(String.class, stringParser);

		// enum (as a general enum)
		registerParser(Enum.class, enumParser);

		// primitive array parsers
		registerParser(boolean[].class, new PrimitiveArrayParser<boolean[]>());
		registerParser(byte[].class, new PrimitiveArrayParser<byte[]>());
		registerParser(short[].class, new PrimitiveArrayParser<short[]>());
		registerParser(int[].class, new PrimitiveArrayParser<int[]>());
		registerParser(long[].class, new PrimitiveArrayParser<long[]>());
		registerParser(float[].class, new PrimitiveArrayParser<float[]>());
		registerParser(double[].class, new PrimitiveArrayParser<double[]>());
		registerParser(char[].class, new PrimitiveArrayParser<char[]>());

		// generic array parsers
		registerParser(Boolean[].class, new GenericArrayParser<Boolean>(Boolean.class, booleanParser, 0));
		registerParser(Byte[].class, new GenericArrayParser<Byte>(Byte.class, byteParser, 0));
		registerParser(Short[].class, new GenericArrayParser<Short>(Short.class, shortParser, 0));
		registerParser(Integer[].class, new GenericArrayParser<Integer>(Integer.class, intParser, 0));
		registerParser(Long[].class, new GenericArrayParser<Long>(Long.class, longParser, 0));
		registerParser(Float[].class, new GenericArrayParser<Float>(Float.class, floatParser, 0));
		registerParser(Double[].class, new GenericArrayParser<Double>(Double.class, doubleParser, 0));
		registerParser(Character[].class, new GenericArrayParser<Character>(Character.class, charParser, 0));
		registerParser(String[].class, new GenericArrayParser<String>(String.class, stringParser, 0));
	}

	/**
	 * <p>Returns the parsed object. If an exception occurs, returns default, and default can be null.
	 * <p>Note that primitives can be used; in this case the parsed value will be wrapped.
	 * @param type
	 * @param strValue
	 * @param defaultValue
	 * @return
	 */
	public static <T> T parseOrDefault(Class<T> type, String strValue, T defaultValue) {
		// Every exception falls back to the default, including the RuntimeException from the
		// reference check.
		try {
			return parseWithDefault(type, strValue, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Like {@link TypeParser#parseOrDefault(Class, String, Object)} but lets exceptions through. Primitive types are boxed automatically.<br>
	 * If there is no registered parser for the type, a DefaultParser is used.
	 * @param type
	 * @param strValue
	 * @param reference - the current value, handed to the parser; if not null, it must be an instance of the (boxed) type.
	 * @return
	 * @throws IllegalArgumentException
	 */
	@SuppressWarnings("unchecked")
	static <T> T parseWithDefault(Class<T> type, String strValue, Object reference) throws IllegalArgumentException {
		if (type.isPrimitive()) {
			type = Boxed.getBoxedType(type);
		}

		// This check runs after boxing, so an Integer reference passes for int.class. It throws a
		// plain RuntimeException, which the per-field IllegalArgumentException handler in read
		// does not catch.
		if (reference != null && !type.isAssignableFrom(reference.getClass())) {
			throw new RuntimeException(reference + " is not an instance of " + type + "!");
		}

		@SuppressWarnings("rawtypes")
		Parser p = getParser(type);

		if (p == null) {
			// The DefaultParser is made per call and never stored in the registry.
			p = new DefaultParser<T>(type); // if there is no specific type, return a DefaultParser.
		}

		Parser<T> parser = p;
		// After the check above the cast cannot fail, and cast(null) returns null.
		return parser.parse(type, strValue, type.cast(reference));
	}

	private static Parser<?> getParser(Class<?> type) {
		// All enum types share the single Enum.class entry.
		if (type.isEnum()) {
			return register.get(Enum.class);
		} else {
			return register.get(type);
		}
	}

	/**
	 * Parses the given string with the parser registered for the given type.
	 * @return
	 * @throws IllegalArgumentException if there is no parser for the type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parse(Class<T> type, String strValue) throws IllegalArgumentException {
		// There is no boxing here, and the parser receives a null default.
		Parser<T> parser = (Parser<T>) getParser(type);
		if (parser == null) {
			throw new IllegalArgumentException("No parser for the given type: " + type + " (value=" + strValue + ")");
		}
		return parser.parse(type, strValue, null);
	}

}
