package owg.util;

/**
 * An interface that indicates that an object can be reclaimed by a user and that the user has a priority level.
 * 
 */
public interface LimitedResourceUser<T> {
	/**
	 * The reclaim and cleanup the resource where this is used.
	 * 
	 * @return The resource that was retrieved and is ok to use again.
	 */
	public T reclaimResource();
	
	/**
	 * Get the priority at which this user was added giving it the right to use the resource at that priority.
	 * 
	 * @return The priority.
	 */
	public double getCurrentPriority();
}
