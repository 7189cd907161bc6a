package owg.util.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * {@link OwgEnum} value serialization that stores both the name and the
 * ordinal.
 *
 * When reading, the ordinal is used if it is valid and matches the name;
 * otherwise the value is looked up by name, falling back on the ordinal.
 *
 * @see OwgEnum#getName()
 */
public class CompatibleOwgEnumSerializer extends Serializer<OwgEnum<?>> {

	/**
	 * No type is fixed here; each read checks its type with OwgEnum.isOwgEnum.
	 */
	public CompatibleOwgEnumSerializer() {
		setImmutable(true);
		setAcceptsNull(true);
	}

	@Override
	public void write(Kryo kryo, Output output, OwgEnum<?> object) {
		if (object == null) {
			// an ordinal of 0 marks null
			output.writeString("");
			output.writeInt(0, true);
			return;
		}

		// Same wire format as CompatibleEnumSerializer: the name, then ordinal + 1 as a positive
		// varint, with 0 for null.
		output.writeString(object.getName());
		// index + 1 to differentiate from null
		output.writeInt(object.ordinal + 1, true);
	}

	@Override
	public OwgEnum<?> read(Kryo kryo, Input input, Class<OwgEnum<?>> type) {
		if (!(OwgEnum.isOwgEnum(type))) {
			throw new KryoException(
					"The type \"" + type.getName() + "\" is not an " + OwgEnum.class.getSimpleName() + "!");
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
			// Check the ordinal is within the array - it could be that it has been shifted
			// by adding other enumerators
			if (ordinal < 0 || ordinal > OwgEnum.getNumValues(type) - 1) {
				int tmp = ordinal;
				// Reset so the last-resort fallback below uses ordinal 0.
				ordinal = 0;
				throw new IllegalArgumentException("Invalid ordinal for " + OwgEnum.class.getSimpleName() + " \""
						+ type.getName() + "\": " + tmp + ", " + "name \"" + name + "\" takes presedence if possible");
			} else {
				OwgEnum<?> val = OwgEnum.getValue(type, ordinal);

				// Check the name matches the ordinal - otherwise the order has been scrambled
				// or the type completely changed
				if (!val.getName().equals(name))
					throw new IllegalArgumentException("Name mismatch for " + OwgEnum.class.getSimpleName() + " \""
							+ type.getName() + "\": " + ordinal + "... " + "Expected \"" + name + "\", got \""
							+ val.getName() + "\", name takes precedence if possible");
				return val;
			}
		} catch (IllegalArgumentException e) {
			// Warn about and attempt to fall back on the other access approach
			System.err.println("Warning: " + e.getMessage());
			// When valueOf returns null, the read falls back to the ordinal. That is 0 if the
			// stored ordinal was out of range.
			OwgEnum<?> val = OwgEnum.valueOf(type, name);
			if (val == null) {
				System.err.println("Warning: " + OwgEnum.class.getSimpleName() + " \"" + type.getName()
						+ "\" with name \"" + name + "\" does not exist, using ordinal " + ordinal);
				return OwgEnum.getValue(type, ordinal);
			}
			return val;
		}
	}
}
