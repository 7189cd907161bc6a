package owg.util.data;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface Generator<T> {

	/**
	 * This method should return a new/different/unique element each time it is called
	 */
	public T generate();
	
}
