package owg.util.editor2d.linking;

import java.util.Iterator;

import owg.util.data.KryoInstance;

/**
 * A {@linkplain SingleLink} is a specific implementation of {@linkplain Link} which only ever allows zero or one connection. SingleLink has special logic to handle connect requests when a connection already exists, by implicitly removing the existing connection and replacing it.
 *
 */
public class SingleLink<W, P> extends Link<W, P>{
	/**
	 * At most one connection; null means none.
	 */
	private Link<? extends P, ? super W> value = null;

	@KryoInstance.K
	private SingleLink(){}

	@SafeVarargs
	public SingleLink(W owner, Class<P> otherType, LinkVetoer<? super P>...vetoers){
		super(owner, otherType, true, vetoers);
	}

	@Override
	public boolean isEmpty(){
		if(value == null){
			return true;
		}
		return false;
	}

	@Override
	public boolean containsObj(Object opposite){
		if(value == opposite){
			return true;
		}
		return false;
	}

	@Override
	public void linkImpl(Link<? extends P, ? super W> opposite){
		// Linking to a new opposite first unlinks the current one on both sides, so the old
		// partner keeps no reference back to this end. The owner then sees REMOVE followed by
		// REPLACE.
		if(value != opposite){
			boolean rem = value != null;
			if(rem){
				unlink(value);
			}
			value = opposite;
			if(getOwner() instanceof LinkOwner){
				((LinkOwner)getOwner()).linkChanged(this, rem ? LinkOwner.REPLACE : LinkOwner.ADD);
			}
		}
	}

	@Override
	public void unlinkImpl(Link<? extends P, ? super W> opposite){
		// Ignores which opposite is passed; any current connection is cleared.
		if(value != null){
			value = null;
			if(getOwner() instanceof LinkOwner){
				((LinkOwner)getOwner()).linkChanged(this, LinkOwner.REMOVE);
			}
		}
	}

	@Override
	public Iterator<Link<? extends P, ? super W>> iterator(){
		// Captures value at creation time and yields it at most once.
		return new Iterator<Link<? extends P, ? super W>>(){
			Link<? extends P, ? super W> next = value;

			@Override
			public boolean hasNext(){
				if(next != null){
					return true;
				}
				return false;
			}

			@Override
			public Link<? extends P, ? super W> next(){
				Link<? extends P, ? super W> n = next;
				next = null;
				return n;
			}
		};
	}

	@Override
	public Link<? extends P, ? super W> get(){
		return value;
	}

	@Override
	public int size(){
		return value == null ? 0 : 1;
	}

}
