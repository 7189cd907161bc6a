package owg.util.data;

/**
 * Creates objects of type T, for cases where instances must be created or
 * preinitialized in some other way than just calling a constructor.
 */
public interface ObjectSpawner<T> {

	/**
	 * Takes no arguments, so any configuration for the new instance lives in the spawner itself.
	 */
	public T createInstance();

}
