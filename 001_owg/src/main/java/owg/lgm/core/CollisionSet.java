/*
 * Keeps an insertion-ordered set of unordered entity-class pairs in which no stored pair is
 * covered by a more general stored pair.
 */
package owg.lgm.core;

import java.util.Iterator;
import java.util.LinkedHashSet;

import owg.util.data.UnorderedPair;

public class CollisionSet implements Iterable <UnorderedPair <Class <? extends Entity>>> {
	private LinkedHashSet <UnorderedPair <Class <? extends Entity>>> ds = new LinkedHashSet <UnorderedPair <Class <? extends Entity>>> ();
	
	/**
	 * Suppose B extends A. If (A, A) is stored, adding (B, A) is ignored. Adding (A, A) to a set
	 * that holds (B, A) first removes (B, A).
	 */
	public void add(UnorderedPair <Class <? extends Entity>> p) {
		if (ds.contains(p) || hasSuperTypes(p)) return;
		purgeSubtypes(p);
		ds.add(p);
	}
	
	private void purgeSubtypes(UnorderedPair <Class <? extends Entity>> p) {
		Iterator <UnorderedPair <Class <? extends Entity>>> 
			iterator = ds.iterator();
		while (iterator.hasNext()) {
			UnorderedPair <Class <? extends Entity>> o = iterator.next();
			if (isMoreGeneral(p, o)) iterator.remove();
		}
	}
	
	/**
	 * True when each class of thisOne is the same as, or a supertype of, a class of thanThis in
	 * either pairing; this makes every pair more general than itself.
	 */
	private boolean isMoreGeneral(UnorderedPair <Class <? extends Entity>> thisOne, UnorderedPair <Class <? extends Entity>> thanThis) {
		if ((thisOne.a.isAssignableFrom(thanThis.a) && thisOne.b.isAssignableFrom(thanThis.b)) ||
			(thisOne.b.isAssignableFrom(thanThis.a) && thisOne.a.isAssignableFrom(thanThis.b))) 
			return true;
		return false;
	}
	
	private boolean hasSuperTypes(UnorderedPair <Class <? extends Entity>> p) {
		for (UnorderedPair <Class <? extends Entity>> o : ds) {
			if (isMoreGeneral(o, p)) return true;
		}
		return false;
	}

	@Override
	public Iterator <UnorderedPair <Class <? extends Entity>>> iterator() {
		return ds.iterator();
	}
	
}
