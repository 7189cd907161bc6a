package owg.util.data;

import com.esotericsoftware.kryo.ClassResolver;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.factories.SerializerFactory;
import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.util.DefaultClassResolver;
import com.esotericsoftware.kryo.util.MapReferenceResolver;

import java.util.HashMap;

/**
 * A central place to get a {@link Kryo} instance instead of instating your own.
 * One instance is created and cached per {@link Version}, so all callers asking
 * for the same version get the same Kryo instance. The versions differ in how
 * compatible they are regarding changes in the fields of classes and in how
 * they (de)serialize certain classes.
 */
@SuppressWarnings("unchecked")
public class KryoInstance {

	/**
	 * Marker annotation
	 */
	public @interface K {}
	
	/**
	 * Configuration versions for the Kryo instances.
	 */
	public static class Version extends OwgEnum<Version> {

		/**
		 * The flags only accumulate from version to version. Data must be read with the same
		 * Version it was written with, since enum and field formats differ.
		 */
		private Version(int v, boolean useCompatibleFieldSerializer, boolean useTranslatingClassResolver, boolean useCompatibleEnumSerializer, boolean useSerializerMap) {
			id = v;
			this.useCompatibleFieldSerializer = useCompatibleFieldSerializer;
			this.useTranslatingClassResolver = useTranslatingClassResolver;
			this.useCompatibleEnumSerializer = useCompatibleEnumSerializer;
			this.useSerializerMap = useSerializerMap;
		}

		public static final Version VERSION_000 = new Version(0, true, true, false, false);
		public static final Version VERSION_001 = new Version(1, true, true, true, false);
		public static final Version VERSION_002 = new Version(2, true, true, true, true);

		/**
		 * version id
		 */
		public final int id;
		
		/**
		 * Use {@link CompatibleFieldSerializer} supporting to skip fields that
		 * don't exist anymore on deserializing
		 */
		public final boolean useCompatibleFieldSerializer;

		/**
		 * Instate custom {@link ClassResolver}/{@link Class#forName(String)} alternative
		 */
		public final boolean useTranslatingClassResolver;

		/**
		 * Use the CompatibleEnumSerializer
		 */
		public final boolean useCompatibleEnumSerializer;
		
		/**
		 * Use custom registered {@link Serializer}s for classes that otherwise would be serialized by the default serializer.
		 */
		public final boolean useSerializerMap;
	}

	/**
	 * Plain HashMaps with check-then-put in kryo() and serializerMap(), so concurrent first calls
	 * can build separate instances.
	 */
	private static HashMap<Version, Kryo> versions = new HashMap<Version, Kryo>();
	private static HashMap<Version, SerializerMap> serializerMaps = new HashMap<Version, SerializerMap>();
	
	public static TranslatingClassResolver classResolver(Version version) {
		Kryo kryo = kryo(version);
		ClassResolver cr = kryo.getClassResolver();
		// Returns null for versions that use DefaultClassResolver.
		if (cr instanceof TranslatingClassResolver) {
			return (TranslatingClassResolver)cr;
		}
		return null;
	}
	
	public static SerializerMap serializerMap(Version version) {
		// Returns null when the version disables custom serializers, so callers must check before
		// registering.
		if (!version.useSerializerMap)
			return null;
		SerializerMap serializerMap = serializerMaps.get(version);
		if (serializerMap == null) {
			serializerMaps.put(version, serializerMap = new SerializerMap());
		}
		return serializerMap;
	}

	/**
	 * Get the cached Kryo instance for the given version, creating it on first use
	 */
	public static Kryo kryo(Version version) {
		if (version == null)
			version = Version.VERSION_000;
		Kryo instance = versions.get(version);
		if (instance != null)
			return instance;
		
		ClassResolver resolver = version.useTranslatingClassResolver
									? new TranslatingClassResolver()
									: new DefaultClassResolver();
		MapReferenceResolver referenceResolver = new MapReferenceResolver();
		// Fetched before the Kryo is built so the anonymous subclass can capture it. Entries added
		// to the map later are still consulted on each default-serializer lookup.
		final SerializerMap serializerMap = version.useSerializerMap ? serializerMap(version) : null;
		instance = new Kryo(resolver, referenceResolver) {
			@Override
			public Serializer<?> getDefaultSerializer(Class type) {
				if (serializerMap != null) {
					Serializer<?> result = serializerMap.getSerializer(this, type);
					// A null result falls back to Kryo's own lookup, which includes the enum
					// defaults and the factory set below.
					if (result != null)
						return result;
				}
				return super.getDefaultSerializer(type);
			};
		};
		// Classes are resolved through the system class loader, not the loader of this class.
		instance.setClassLoader(ClassLoader.getSystemClassLoader());

		if (version.useCompatibleFieldSerializer) {
			instance.setDefaultSerializer(new SerializerFactory() {
				public Serializer<?> makeSerializer(Kryo kryo, Class<?> type) {
					Serializer<?> serializer = new CompatibleFieldSerializer<Class<?>>(kryo, type);
					((CompatibleFieldSerializer<?>) serializer).setCopyTransient(false);
					return serializer;
				}
			});
		}
		
		// Versions 001 and 002 use the compatible enum serializers, so data written with
		// VERSION_000 must not be read with them.
		if (version.useCompatibleEnumSerializer) {
			// JavaEnums
			instance.addDefaultSerializer(Enum.class, CompatibleEnumSerializer.class);
			// OwgEnums
			instance.addDefaultSerializer(OwgEnum.class, CompatibleOwgEnumSerializer.class);
		} else {
			// JavaEnums
			instance.addDefaultSerializer(Enum.class, DefaultSerializers.EnumSerializer.class);
			// OwgEnums
			instance.addDefaultSerializer(OwgEnum.class, OwgEnumSerializer.class);
		}
		
		// Cached only after full configuration, so a cached instance is always completely set up.
		versions.put(version, instance);
		return instance;
	}

}
