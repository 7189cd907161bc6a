/*
 * Maps classes to Kryo serializer factories and finds a serializer for a type by walking up its
 * superclass chain.
 */
package owg.util.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.factories.PseudoSerializerFactory;
import com.esotericsoftware.kryo.factories.ReflectionSerializerFactory;
import com.esotericsoftware.kryo.factories.SerializerFactory;

import java.util.HashMap;

public class SerializerMap {

	public static class SerializerMapValue {
		public final SerializerFactory serializerFactory;
		public final boolean subclasses;
		public SerializerMapValue(SerializerFactory serializerFactory, boolean subclasses) {
			this.serializerFactory = serializerFactory;
			this.subclasses = subclasses;
		}
	}
	protected final HashMap<Class<?>, SerializerMapValue> map = new HashMap<>();
	/**
	 * An exact match always applies, but an entry on a superclass applies only if it was stored
	 * with subclasses set. For example, with Number registered for subclasses, Integer misses and
	 * then Number matches; type has been reassigned by then, so the factory gets Number, not
	 * Integer. Interfaces are not checked, and null is returned when nothing matches.
	 */
	public Serializer<?> getSerializer(Kryo kryo, Class<?> type) {
		boolean orig = true;
		while (type != null) {
			SerializerMapValue val = map.get(type);
			if (val != null && (orig || val.subclasses)) {
				return val.serializerFactory.makeSerializer(kryo, type);
			}
			orig = false;
			type = type.getSuperclass();
		}
		return null;
	}
	
	public void setSerializer(Class<?> type, Serializer<?> serializer, boolean useForSubclasses) {
		// A null serializer removes the mapping instead of storing it.
		if (serializer == null) {
			map.remove(type);
		} else {
			// PseudoSerializerFactory returns this same instance on every lookup, while
			// ReflectionSerializerFactory below creates one from the class.
			map.put(type, new SerializerMapValue(new PseudoSerializerFactory(serializer), useForSubclasses));
		}
	}
	
	public void setSerializer(Class<?> type, Class<? extends Serializer<?>> serializerClass, boolean useForSubclasses) {
		if (serializerClass == null) {
			map.remove(type);
		} else {
			map.put(type, new SerializerMapValue(new ReflectionSerializerFactory(serializerClass), useForSubclasses));
		}
	}
}
