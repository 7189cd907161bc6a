/*
 * Stores one end's opposite links in a LinkedHashSet, so a duplicate is not added again and
 * iteration follows insertion order. This class sets no cap on the count.
 */
package owg.util.editor2d.linking;

import java.util.Iterator;
import java.util.LinkedHashSet;

import owg.util.data.KryoInstance;

/**
 * A LinkSet is an implementation of {@link Link} that respects general set logic; all elements contained within must be unique, and insertion order is preserved.
 *
 */
public class LinkSet<W, P> extends Link<W, P>{

	/**
	 * Null only after the no-arg constructor.
	 */
	private final LinkedHashSet<Link<? extends P, ? super W>> set;

	@KryoInstance.K
	private LinkSet(){
		set = null;
	}

	@SafeVarargs
	public LinkSet(W owner, Class<P> otherType, LinkVetoer<? super P>...vetoers){
		super(owner, otherType, false, vetoers);
		set = new LinkedHashSet<>();
	}

	@Override
	public boolean isEmpty(){
		return set.isEmpty();
	}

	@Override
	public boolean containsObj(Object opposite){
		return set.contains(opposite);
	}

	@Override
	public void linkImpl(Link<? extends P, ? super W> opposite){
		// The owner is notified only when add returns true, so re-adding a link sends no ADD.
		// During link(), this runs before the opposite end is updated.
		if(set.add(opposite)){
			if(getOwner() instanceof LinkOwner){
				((LinkOwner)getOwner()).linkChanged(this, LinkOwner.ADD);
			}
		}
	}

	@Override
	public void unlinkImpl(Link<? extends P, ? super W> opposite){
		// A REMOVE is sent only when something was actually removed.
		if(set.remove(opposite)){
			if(getOwner() instanceof LinkOwner){
				((LinkOwner)getOwner()).linkChanged(this, LinkOwner.REMOVE);
			}
		}
	}

	@Override
	public Iterator<Link<? extends P, ? super W>> iterator(){
		return set.iterator();
	}

	@Override
	public Link<? extends P, ? super W> get(){
		// Returns the earliest inserted opposite link, or null when the set is empty.
		if(isEmpty()){
			return null;
		}
		return iterator().next();
	}

	@Override
	public int size(){
		return set.size();
	}

	/**
	 * Walks the iterator up to index. For example, with a, b and c inserted in that order, get(1)
	 * returns b and get(3) throws with Size=3.
	 */
	public Link<? extends P, ? super W> get(int index){
		if(index < 0){
			throw new IndexOutOfBoundsException("Index: " + index + " is negative");
		}
		int i = 0;
		for(Iterator<Link<? extends P, ? super W>> it = iterator(); it.hasNext();){
			Link<? extends P, ? super W> r = it.next();
			if(i == index){
				return r;
			}
			i++;
		}
		throw new IndexOutOfBoundsException("Index: " + index + " is out of bounds. Size=" + size());
	}

	/**
	 * A bad index throws IndexOutOfBoundsException through get(int).
	 */
	public P getOppositeOwner(int index){
		Link<? extends P, ? super W> op = get(index);
		if(op == null){
			return null;
		}
		return op.getOwner();
	}
}
