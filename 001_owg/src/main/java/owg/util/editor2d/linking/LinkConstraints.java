/*
 * Supplies ready-made LinkVetoer instances that throw IllegalArgumentException to refuse a
 * connection. They cover a maximum count, no link to itself, no link between two links with the
 * same owner, and no cycle through owners.
 */
package owg.util.editor2d.linking;

import java.util.HashSet;

/**
 * A collection of predefined constraint types.
 *
 */
public class LinkConstraints{

	/**
	 * Size is checked before the new link is added. With maximum 2, a link holding 2 connections
	 * rejects a third. Only this end's count is checked.
	 */
	public static class LEqual implements LinkVetoer<Object>{
		public final int cmp;

		public LEqual(int maximum){
			cmp = maximum;
		}

		@Override
		public void checkVeto(Link<?, ? extends Object> thisLink, Link<? extends Object, ?> oppositeLink) throws IllegalArgumentException{
			if(thisLink.size() >= cmp){
				throw new IllegalArgumentException(thisLink + " cannot have more than " + cmp + " connections...");
			}
		}
	}

	public static LinkVetoer<Object> noSelfReferences =
			(t, o) -> {
				if(t == o){
					throw new IllegalArgumentException(t + " cannot have self-references");
				}
			};
	public static LinkVetoer<Object> noOwnerReferences =
			(t, o) -> {
				// Owners are compared by identity.
				if(t.getOwner() == o.getOwner()){
					throw new IllegalArgumentException(t + " cannot reference its own owner");
				}
			};
	/**
	 * Seeds the visited set with this link's owner, then walks onward from the opposite link;
	 * reaching a visited owner means a loop.
	 */
	public static LinkVetoer<Object> noCycles =
			(t, o) -> {
				try{
					HashSet<Object> visited = new HashSet<>();
					visited.add(t.getOwner());
					noCycles(o, visited);
				}catch(IllegalArgumentException err){
					throw new IllegalArgumentException("Linking " + t + " to " + o + " would cause an illegal cycle!", err);
				}
			};
	/**
	 * Depth-first walk that follows each matching Output link into its connected links. The owner
	 * is removed on return, so visited holds only the current path, and a descendant reached by
	 * two paths does not count as a cycle. Outputs without noCycles are reported and not followed.
	 */
	private static void noCycles(Link<? extends Object, ?> input, HashSet<Object> visited) throws IllegalArgumentException{
		if(!visited.add(input.getOwner())){
			throw new IllegalArgumentException("Cycle detected at " + input);
		}
		for(Link<?, ?> output : LinkUtil.getOutputs(input)){
			if(output.hasConstraint(noCycles)){
				for(Link<?, ?> nextInput : output){
					noCycles(nextInput, visited);
				}
			}else{
				new Throwable("Warning: " + output + " is missing the noCycles constraint! Visited = " + visited).printStackTrace();
			}
		}
		visited.remove(input.getOwner());
	}

}
