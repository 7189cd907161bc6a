/*
 * Encodes OwgEnum references for Kryo as an unsigned varint holding ordinal+1, with 0 reserved for
 * null. Reading decodes the number and looks it up in the registry of the declared class. Marked
 * immutable and null-accepting, so the serializer handles null itself.
 */
package owg.util.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class OwgEnumSerializer extends Serializer<OwgEnum<?>>
{
	public OwgEnumSerializer()
	{
		super();
		setImmutable(true);
		setAcceptsNull(true);
	}
	
	@Override
	public void write(Kryo kryo, Output output, OwgEnum<?> object)
	{
		if( object == null ) output.writeVarInt(0, true);
		else output.writeVarInt(object.ordinal + 1, true);
	}
	
	@Override
	public OwgEnum<?> read(Kryo kryo, Input input, Class<OwgEnum<?>> enumType)
	{
		if( !OwgEnum.isOwgEnum(enumType) ) throw new KryoException("The type \"" + enumType.getName() + "\" is not an "
				+ OwgEnum.class.getSimpleName() + "!");
		
		int ordinal = input.readVarInt(true);
		if( ordinal == 0 ) return null;
		else if( --ordinal < 0 || ordinal > OwgEnum.getNumValues(enumType) - 1 )
		{
			System.err.println("Warning: Invalid ordinal for " + OwgEnum.class.getSimpleName() + " \""
					+ enumType.getName() + "\": " + ordinal
					+ ", returning the first value.");
			ordinal = 0;
		}
		return OwgEnum.getValue(enumType, ordinal);
	}
}
