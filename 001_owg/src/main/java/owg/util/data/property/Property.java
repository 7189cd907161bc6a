package owg.util.data.property;

import java.util.WeakHashMap;

import owg.util.data.Referencer;

/**
 * A value holder that notifies listeners when its value is set. If the property has an owner, the owner's
 * {@link PropertyModifier#parameterModification} is asked for the value to store, so it can replace (or veto) a
 * proposed value.
 * <p>
 * Listeners added with {@link #addListener} are held strongly, those added with {@link #addWeakListener} weakly.
 */
public class Property<T> implements PropertyReadOnly<T> {
	/**
	 * Marker value for weakly held listeners; any object other than the listener itself would do.
	 */
	private static final Object WEAK = new Object();

	private final PropertyModifier<? super T> owner;
	private final Class<T> type;
	private T value;
	/** Strong listeners map to themselves, weak ones to {@link #WEAK}. */
	private final WeakHashMap<PropertyListener<? super T>, Object> listeners = new WeakHashMap<>();

	/** Creates an ownerless property whose type is the class of the value, or null if the value is null. */
	@SuppressWarnings("unchecked")
	public Property(T value) {
		this(null, value == null ? null : (Class<T>) value.getClass(), value);
	}

	public Property(Class<T> type, T value) {
		this(null, type, value);
	}

	/** Creates a property whose type is the class of the value, or null if the value is null. */
	@SuppressWarnings("unchecked")
	public Property(PropertyModifier<? super T> owner, T value) {
		this(owner, value == null ? null : (Class<T>) value.getClass(), value);
	}

	public Property(PropertyModifier<? super T> owner, Class<T> type, T value) {
		this.owner = owner;
		this.type = type;
		this.value = value;
	}

	@Override
	public T get() {
		return value;
	}

	public void set(T value) {
		set(value, null);
	}

	/**
	 * Sets the value, as modified by the owner, and notifies every listener except <code>exclude</code> of the old and
	 * the new value.
	 */
	@SuppressWarnings("unchecked")
	public void set(T value, PropertyListener<? super T> exclude) {
		T old = this.value;
		// Listeners get the value the owner returned, not the proposed one, and are notified even
		// when it equals the old value.
		T v = owner == null ? value : (T) owner.parameterModification(this, old, value);
		this.value = v;
		// Iterates over a snapshot so listeners may add or remove listeners while being notified.
		// The containsKey check skips any listener removed earlier in the same pass.
		for (Object l : listeners.keySet().toArray()) {
			if (l != exclude && listeners.containsKey(l))
				((PropertyListener<? super T>) l).valueChanged(this, old, v);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T cast(Object value) {
		// With no type, which is the case when the value was null at construction, the cast is
		// unchecked and never throws here.
		return type == null ? (T) value : type.cast(value);
	}

	@Override
	public Class<T> getType() {
		return type;
	}

	@Override
	public PropertyModifier<? super T> getOwner() {
		return owner;
	}

	@Override
	public void addListener(PropertyListener<? super T> listener) {
		// The map holds its values strongly, so a value that refers to its own key keeps that
		// listener from being collected while it is registered.
		listeners.put(listener, listener);
	}

	/**
	 * Adds a listener that is only weakly held by this property.
	 * @param referencer if not null, it is given a strong reference to the listener, to keep it alive
	 * @return true if the listener was not registered before */
	@Override
	public boolean addWeakListener(Referencer referencer, PropertyListener<? super T> listener) {
		if (referencer != null)
			referencer.addReference(listener);
		// Re-adding a strong listener this way replaces its self-reference with WEAK, so it
		// becomes weakly held, and the call returns false.
		return listeners.put(listener, WEAK) == null;
	}

	/**
	 * Removes a strong or weak listener.
	 * @param referencer if not null, its reference to the listener is removed
	 * @return true if the listener was registered */
	@Override
	public boolean removeListener(Referencer referencer, PropertyListener<T> listener) {
		if (referencer != null)
			referencer.removeReference(listener);
		return listeners.remove(listener) != null;
	}

	/** Returns the value as a string. */
	public String toStringSimple() {
		return String.valueOf(value);
	}

	@Override
	public String toString() {
		return "Property<" + (type == null ? null : type.getSimpleName()) + ">: " + value;
	}
}
