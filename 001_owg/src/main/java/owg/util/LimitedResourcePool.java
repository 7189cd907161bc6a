package owg.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A pool of limited resources that are handed out to users by priority.
 * 
 * <R> The type that is limited.
 * <U> The type of the users of the resources.
 */
public class LimitedResourcePool<R, U extends LimitedResourceUser<R>> {
	
	final double lowestPriority;
	
	LinkedList<R> free;
	
	/**
	 * Holds one entry per handed-out resource, so a user claiming twice appears twice.
	 */
	ArrayList<U> claimedResourceOwners;
	
	/**
	 * Normal constructor.
	 * 
	 * @param resources All the resources to draw from.
	 * @param lowestPriority The lowest priority a user may have.
	 */
	public LimitedResourcePool(Collection<R> resources, double lowestPriority) {
		this.lowestPriority = lowestPriority;
		this.free = new LinkedList<>(resources);
		this.claimedResourceOwners = new ArrayList<>();
	}
	
	/**
	 * Claims one of the free resources if available. If not, then it will attempt to
	 * obtain the lowest priority claimed resource by forcibly reclaiming it
	 * assuming that it's priority is not higher than the next requested priority.
	 * 
	 * @param user The user of this resource that will be claiming an instance of it.
	 * @param userPriority The priority being requested for use.
	 * @return A resource if available or null if it was not available. See the method description.
	 */
	public R claim(U user, final double userPriority) {
		
		if (!this.free.isEmpty()) {
			R resource = this.free.poll();
			this.claimedResourceOwners.add(user);
			return resource;
		}
		
		double minPriority = Double.POSITIVE_INFINITY;
		int minIndex = -1;
		for (int i = 0; i < this.claimedResourceOwners.size(); i++) {
			U u = this.claimedResourceOwners.get(i);
			
			double p = u.getCurrentPriority();
			// Strict less-than keeps the earliest owner among equal lowest priorities.
			if (p < minPriority) {
				minPriority = p;
				minIndex = i;
				
				// We can drop out now because no user can have a lower priority than the minimum
				if (p <= this.lowestPriority) {
					break;
				}
			}
		}
		
		// Ties go to the requester. A victim of equal priority is still displaced.
		if (minPriority > userPriority) {
			// None are available... none have low enough priority.
			return null;
			
		} else {
			// One more is available... this one.
			U victim = this.claimedResourceOwners.remove( minIndex );
			// The victim hands back its resource, which is passed straight on to the new user
			// without going through the free list.
			R resource = victim.reclaimResource();
			
			this.claimedResourceOwners.add(user);
			return resource;
		}
	}
	
	/**
	 * Releases the resource back into the free pool if this is the
	 * registered owner of the resource.
	 * 
	 * @param user The object to relinquish the resource.
	 */
	public void release(U user) {
		Iterator<U> it = this.claimedResourceOwners.iterator();
		while ( it.hasNext() ) {
			U u = it.next();
			// Matched by identity, and only the first entry is removed, so a user holding two
			// resources must release twice.
			if ( u == user ) {
				it.remove();
				this.free.add( user.reclaimResource() );
				return;
			}
		}
	}
	
}
