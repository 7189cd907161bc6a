package owg.util.editor2d;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import owg.util.data.KryoInstance;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

/**
 * The recipe for creating one placeable: its class, the parameter types of the public constructor to call and the
 * argument values. The slots of the arguments that the editor supplies itself (the instance list, the editor and the
 * position) hold null and are filled in by {@link owg.util.editor2d.operations.ConstructorInvoker}; -1 means absent.
 */
public class ConstructorParams {
	public final Class<? extends Placeable2D> declaringType;
	public final Class<?>[] paramTypes;
	public final Object[] params;
	public final int instanceListIndex, editorIndex, posIndex;
	/**
	 * The cached constructor is not serialized; after loading it is null and is looked up again by
	 * constructor().
	 */
	private transient Constructor<?> constructor;
	
	@KryoInstance.K private ConstructorParams() {
		declaringType = null;
		paramTypes = null;
		params = null;
		instanceListIndex = editorIndex = posIndex = -1;
	}
	
	/** Values at the indices that the editor supplies, and values that ConstructorInvoker would not pass, are stored as null. */
	public ConstructorParams(Constructor<? extends Placeable2D> c, Object[] values) {
		declaringType = c.getDeclaringClass();
		paramTypes = c.getParameterTypes();
		instanceListIndex = indexOf(paramTypes, InstanceList.class);
		editorIndex = indexOf(paramTypes, Editor2D.class);
		posIndex = indexOf(paramTypes, V2D.class);
		// params has the length of values, not of paramTypes, so callers must pass one value per
		// parameter.
		params = new Object[values.length];
		for (int i = 0; i < params.length; i++)
			if (i != instanceListIndex && i != editorIndex && i != posIndex && isPassed(values[i]))
				params[i] = values[i];
		constructor = c;
	}
	
	/** Whether the value is of a kind that ConstructorInvoker passes to the constructor: Number, Enum, Boolean, String or float[]. */
	public static boolean isPassed(Object v) {
		// float[] is the only array kind passed; other arrays and objects are stored as null.
		return v instanceof Number || v instanceof Enum<?> || v instanceof Boolean || v instanceof String || v instanceof float[];
	}
	
	/** The index of the first parameter type that is the base type or one of its {@link Alternatives}, or -1. */
	public static int indexOf(Class<?>[] types, Class<?> base) {
		for (int i = 0; i < types.length; i++)
			if (Alternatives.matches(base, types[i]))
				return i;
		return -1;
	}
	
	/** Whether the stored parameter types fit the declared ones, where a stored type may be an alternative of the declared one. */
	public static boolean matches(Class<?>[] declared, Class<?>[] stored) {
		if (declared.length != stored.length)
			return false;
		for (int i = 0; i < declared.length; i++)
			if (!Alternatives.matches(declared[i], stored[i]))
				return false;
		return true;
	}
	
	/** The public constructor of {@link #declaringType} that takes {@link #paramTypes}. */
	public Constructor<?> constructor() throws NoSuchMethodException {
		if (constructor == null) {
			for (Constructor<?> c : declaringType.getConstructors())
				if (matches(c.getParameterTypes(), paramTypes))
					return constructor = c;
			throw new NoSuchMethodException(declaringType.getName() + Arrays.toString(paramTypes));
		}
		return constructor;
	}
	
	@Override
	public String toString() {
		return declaringType.getSimpleName() + Arrays.toString(params);
	}
}
