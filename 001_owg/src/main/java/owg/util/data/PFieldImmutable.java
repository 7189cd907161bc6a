package owg.util.data;

import java.lang.reflect.Array;

/**
 * Read-only view of an ordered, typed sequence of elements with a minimum and maximum size, tied
 * to an owner.
 */
public interface PFieldImmutable<T extends PFieldElement> extends Iterable<T>
{
	public PFieldOwner<? super T> getOwner();
	
	public int getMinimumSize();
	
	public int getMaximumSize();
	
	public Class<T> getType();
	
	public int size();
	
	public default boolean isEmpty()
	{
		if( size() == 0 ) return true;
		else return false;
	}
	
	/**
	 * Finds the index of the given element.
	 * 
	 * @param element the element to look for
	 * @return the found index, or -1 if none was found.
	 */
	public int indexOf(Object element);
	
	public default boolean contains(Object n)
	{
		if( indexOf(n) != -1 ) return true;
		else return false;
	}
	
	/**
	 * First element, or null when the field is empty.
	 */
	public default T get()
	{
		if( isEmpty() ) return null;
		return get(0);
	}
	
	public T get(int index);
	
	@SuppressWarnings("unchecked")
	public default T[] toArray()
	{
		// Built with getType() so the array's runtime component type matches T.
		T[] result = (T[]) Array.newInstance(getType(), size());
		for( int i = 0; i < size(); i++ )
			result[i] = get(i);
		return result;
	}
	
	/**
	 * Tries to cast the given element to the generic type of this field.
	 * @param element the to-be-casted element
	 * @return the given element, casted as <code>T</code>
	 * @throws ClassCastException if element is not an instance of the type of this field */
	public default T cast(Object element) throws ClassCastException
	{
		// Class.cast passes null through without throwing.
		return getType().cast(element);
	}
	
	/** Returns an object produced with a given factory-type */
	public <X> X getFavorite(Class<X> type);
}
