/*
 * Models one end of a two-way connection between owner objects. Each Link holds the opposite Links
 * it is joined to, and link and unlink update both ends together so that contains stays symmetric.
 * Before joining, the vetoers of both ends run, and any of them may throw IllegalArgumentException
 * to stop the change. Subclasses supply the storage through linkImpl, unlinkImpl, containsObj,
 * get, size and iteration. LinkUtil fills discoveredField lazily so that the link can be named and
 * its field annotations read.
 */
package owg.util.editor2d.linking;

import java.lang.reflect.Field;

import owg.util.data.KryoInstance;

/**
 * W is the owner type of this end and P is the owner type of the opposite end; iteration yields
 * the opposite Links.
 */
public abstract class Link<W, P> implements Iterable<Link<? extends P, ? super W>>{
	private final W owner;
	protected final LinkVetoer<? super P>[] vetoers;
	private final Class<P> oppositeOwnerType;
	private final boolean singleValued;
	/**
	 * Written by LinkUtil.getLinkSets when it finds the field holding this link on its owner, and
	 * null until then.
	 */
	Field discoveredField = null;

	@KryoInstance.K
	protected Link(){
		singleValued = false;
		vetoers = null;
		owner = null;
		oppositeOwnerType = null;
	}

	@SafeVarargs
	public Link(W owner, Class<P> otherType, boolean singleValued, LinkVetoer<? super P>...vetoers){
		// This check only runs when assertions are enabled.
		assert owner != null : "Owner cannot be null";
		this.singleValued = singleValued;
		this.owner = owner;
		this.vetoers = vetoers;
		this.oppositeOwnerType = otherType;
	}

	public boolean isSingleValued(){
		return singleValued;
	}

	public abstract boolean isEmpty();

	public boolean contains(Link<? extends P, ? super W> opposite){
		return containsObj(opposite);
	}

	public abstract boolean containsObj(Object opposite);

	public final void link(Link<? extends P, ? super W> opposite)
			throws IllegalArgumentException{
		// Both ends' vetoes run before either end changes, so a veto leaves both sides untouched.
		// Linking a pair that is already linked does nothing and runs no vetoes.
		assertSymmetry(opposite);
		if(!contains(opposite)){
			checkVeto(opposite);
			opposite.checkVeto(this);
			linkImpl(opposite);
			opposite.linkImpl(this);
			assertSymmetry(opposite);
		}
	}

	private void checkVeto(Link<? extends P, ? super W> opposite){
		if(vetoers != null){
			for(LinkVetoer<? super P> vetoer : vetoers){
				// A null entry is skipped with a warning instead of stopping the check.
				if(vetoer == null){
					System.err.println("Warning: " + this + " has a null vetoer...");
					continue;
				}
				vetoer.checkVeto(this, opposite);
			}
		}
	}

	private void assertSymmetry(Link<? extends P, ? super W> opposite){
		assert contains(opposite) == opposite.contains(this) : "Asymmetric connection state: " + contains(opposite) + " vs. " + opposite.contains(this);
	}

	protected abstract void linkImpl(Link<? extends P, ? super W> opposite);

	public final void unlink(Link<? extends P, ? super W> opposite)
			throws IllegalArgumentException{
		assertSymmetry(opposite);
		// No vetoes run on unlink, and an unlinked pair is left as it is.
		if(contains(opposite)){
			unlinkImpl(opposite);
			opposite.unlinkImpl(this);
			assertSymmetry(opposite);
		}
	}

	public abstract void unlinkImpl(Link<? extends P, ? super W> opposite);

	public W getOwner(){
		return owner;
	}

	public Class<?> getOppositeOwnerType(){
		return oppositeOwnerType;
	}

	@Override
	public String toString(){
		return getOwner() + "." + LinkUtil.nameOf(this);
	}

	public abstract Link<? extends P, ? super W> get();

	public P getOppositeOwner(){
		Link<? extends P, ? super W> op = get();
		if(op == null){
			return null;
		}
		return op.getOwner();
	}

	public abstract int size();

	/**
	 * Matches by equals, so a lambda constant such as LinkConstraints.noCycles matches only that
	 * same instance.
	 */
	public boolean hasConstraint(LinkVetoer<?> constraint){
		for(LinkVetoer<? super P> c : vetoers){
			if(c.equals(constraint)){
				return true;
			}
		}
		return false;
	}

}
