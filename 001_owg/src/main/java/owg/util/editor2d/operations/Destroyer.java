package owg.util.editor2d.operations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.data.UnorderedPair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkUtil;

/** Removes the object
 */
public class Destroyer extends Operation{
	// ======================== Instance ==============================
	private final Integer[] indicesToDelete;
	/**
	 * These three are filled by apply and are null before it; the getters assert on that.
	 */
	private ArrayList<Pair<Placeable2D, ConstructorParams>> destroyedObjects;
	private int[] reinsertionIndices;
	private ArrayList<LinkOperation> restoreLinkData;
	@KryoInstance.K private Destroyer(){
		indicesToDelete = null;
	}
	/** Indices are assumed to be presorted from lowest to highest
	 * 
	 * @param selected
	 */
	public Destroyer(Integer[] selected){
		// The array is kept as given, not copied, and is read again on every apply.
		indicesToDelete = selected;
		this.destroyedObjects = null;
		this.reinsertionIndices = null;
	}
	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		List<Pair<Placeable2D, ConstructorParams>> worldObjects = w.worldObjectsImmutable;
		destroyedObjects = new ArrayList<>(indicesToDelete.length);
		restoreLinkData = new ArrayList<>();
		
		// cut all links
		LinkedList<UnlinkOperation> toBeApplied = new LinkedList<>(); // collected first, applied once all links are prepared
		// Two destroyed objects linked to each other show the same link from both sides; it is
		// recorded once, so it is cut once and restored once.
		HashSet<UnorderedPair<Link<?, ?>>> handledLinks = new HashSet<>(); // a HashSet to avoid duplicate relinkages
		for (int i=0;i<indicesToDelete.length;i++){
			Pair<Placeable2D, ConstructorParams> p = worldObjects.get(indicesToDelete[i]);
			destroyedObjects.add(p);
			Link<?,?>[] links = LinkUtil.getLinkSets(p.a);
			for (int j=0;j<links.length;j++){
				// Links to non-placeable types are neither cut nor listed for restoring.
				if (!Placeable2D.class.isAssignableFrom(links[j].getOppositeOwnerType())){
					System.err.println("Warning: Object "+p.a+" has a non-Hidden link "+links[j]+" with a non-placeable opposite type "+ links[j].getOppositeOwnerType());
					continue;
				}
				for (Link<?,?> opl : links[j]){
					// check if the link has already been handled
					if (handledLinks.add(new UnorderedPair<>(links[j], opl))){
						LinkOperation linkOp = new LinkOperation(w, links[j], opl);
						// forceBreak=true records no earlier single-valued targets, so the restore
						// operation only relinks this pair.
						linkOp.prepare(w, true);
						restoreLinkData.add(linkOp);
						toBeApplied.add(new UnlinkOperation(linkOp));
					}
				}
			}
		}
		
		// apply the collected unlink operations
		{
			// Unlinking is deferred because cutting a link inside the loop above would change the
			// link set being iterated.
			for (UnlinkOperation u : toBeApplied){
				u.apply(w);
			}
		}
		
		// destroy all objects
		for (Pair<Placeable2D, ConstructorParams> p : destroyedObjects){
			// Objects are destroyed only after all their links are cut.
			p.a.destroy();
		}
		
		// register the changes with the world
		this.reinsertionIndices = w.objectsDestroyed(destroyedObjects);
	}
	/** The order of the reinsertion indices is in the order of the destroyed objects, i.e. to reinsert the n-th destroyed object, insert it at the n-th reinsertion index.
	 * @return the reinsertionIndices
	 * @see Destroyer#getDestroyedObjects()
	 */
	public int[] getReinsertionIndices() {
		assert(this.reinsertionIndices != null);
		return reinsertionIndices;
	}
	/** A list of operations which restore the links previously cut by this Destroyer.
	 * @return a list of operations which restore the links previously cut by this Destroyer
	 */
	ArrayList<LinkOperation> getRestoreLinkData() {
		assert(restoreLinkData != null) : "Destroyer: "+this+" has not been applied! (restoreLinkData="+restoreLinkData+")";
		return restoreLinkData;
	}
	public ArrayList<Pair<Placeable2D, ConstructorParams>> getDestroyedObjects() {
		assert(destroyedObjects != null);
		return destroyedObjects;
	}
}
