package owg.util.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.HashMap;
import java.util.Map;

/** Enum value serialization that stores both the name and the ordinal.
 * <p>
 * When reading, the ordinal is used if it is valid and matches the name;
 * otherwise the value is looked up by name, falling back on the ordinal.
 * @see Enum#name()
 * @see Enum#ordinal() */
public class CompatibleEnumSerializer extends Serializer<Enum<?>> {
	/**
	 * Wire format: the name as a string, then ordinal + 1 as a positive varint, where 0 stands for
	 * null.
	 */
	private Enum<?>[] enumConstants;
	private Map<String, Enum<?>> enumMap;

	public CompatibleEnumSerializer(Class<? extends Enum> type) {
		setImmutable(true);
		setAcceptsNull(true);

		enumConstants = type.getEnumConstants();
		if (enumConstants == null) {
			throw new IllegalArgumentException("The type must be an enum: " + type);
		}

		// The name map is built only when a read falls back to lookup by name.
		enumMap = null;
	}

	private Map<String, Enum<?>> map() {
		if (enumMap == null) {
			enumMap = new HashMap<String, Enum<?>>();
			for (Enum<?> e : enumConstants) {
				enumMap.put(e.name(), e);
			}
		}
		return enumMap;
	}

	@Override
	public void write(Kryo kryo, Output output, Enum<?> object) {
		if (object == null) {
			// an ordinal of 0 marks null
			output.writeString("");
			// The reader checks the ordinal before the name, so the empty name is never looked up.
			output.writeInt(0, true);
			return;
		}

		output.writeString(object.name());
		// index + 1 to differentiate from null
		output.writeInt(object.ordinal() + 1, true);
	}

	@Override
	public Enum<?> read(Kryo kryo, Input input, Class<Enum<?>> type) {
		// Each read checks the type it is given, not the type passed to the constructor.
		if (!(type.isEnum())) {
			throw new KryoException("The type \"" + type.getName() + "\" is not an " + Enum.class.getSimpleName() + "!");
		}

		String name = input.readString();
		int ordinal = input.readInt(true);

		// convention: if ordinal == 0 => null
		if (ordinal == 0) {
			return null;
		}

		// convention: if ordinal > 0 => actual ordinal = ordinal - 1
		// same convention as write(...)
		ordinal = ordinal - 1;

		try {
			// Check the ordinal is within the array - it could be that it has been shifted by adding other enumerators
			if (ordinal < 0 || ordinal > enumConstants.length - 1) {
				int tmp = ordinal;
				// Reset so the last-resort fallback below returns the first constant.
				ordinal = 0;
				throw new IllegalArgumentException("Invalid ordinal for "
						+ Enum.class.getSimpleName() + " \"" + type.getName() + "\": " + tmp + ", "
						+ "name \"" + name + "\" takes presedence if possible");
			} else {
				Enum<?> val = enumConstants[ordinal];

				// Check the name matches the ordinal - otherwise the order has been scrambled or the type completely changed
				if (!val.name().equals(name))
					throw new IllegalArgumentException("Name mismatch for "
							+ Enum.class.getSimpleName() + " \"" + type.getName() + "\": "
							+ ordinal + "... " + "Expected \"" + name + "\", got \""
							+ val.name() + "\", name takes precedence if possible");
				return val;
			}
		} catch (IllegalArgumentException e) {
			// Warn about and attempt to fall back on the other access approach
			System.err.println("Warning: " + e.getMessage());
			Enum<?> val = map().get(name);
			if (val == null) {
				System.err.println("Warning: " + Enum.class.getSimpleName() + " \"" + type.getName()
						+ "\" with name \"" + name + "\" does not exist, using ordinal " + ordinal);
				// Last resort: an out-of-range ordinal became 0, while an in-range ordinal whose
				// name did not match is used as read.
				return enumConstants[ordinal];
			}
			return val;
		}
	}
}
