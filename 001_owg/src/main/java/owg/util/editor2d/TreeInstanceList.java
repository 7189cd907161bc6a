/*
 * Keeps entities in a TreeSet ordered by EntityBase.DepthComparator, so both iterators walk them
 * in depth order. Adds and removes are refused with a printed warning during the render pass, and
 * a duplicate add or a failed remove throws. A depth change must be bracketed by preDepthChange
 * and postDepthChange, because the tree finds an entity only by its position under the comparator.
 */
package owg.util.editor2d;

import java.util.Iterator;
import java.util.TreeSet;

public class TreeInstanceList extends InstanceList {
	private TreeSet<EntityBase> list = new TreeSet<EntityBase>(new EntityBase.DepthComparator());

	@Override
	public EntityBase[] toArray() {
		return list.toArray(new EntityBase[list.size()]);
	}

	@Override
	protected void add(EntityBase e) {
		// Refusing changes here keeps the set from being modified while a render pass may be
		// iterating it.
		if (passID == PASS_RENDER) {
			new Throwable("Warning: Cannot call add(EntityBase) during render pass!").printStackTrace();
			return;
		}
		if (!list.add(e)) {
			throw new RuntimeException(e + " was already in the tree. Duplicate add?");
		}
	}

	@Override
	protected void remove(EntityBase e) {
		if (passID == PASS_RENDER) {
			new Throwable("Warning: Cannot call remove(EntityBase) during render pass!").printStackTrace();
			return;
		}
		if (!list.remove(e)) {
			throw new RuntimeException(e + " could not be located in the tree. Duplicate remove or has depth changed without notifying the list?");
		}
	}

	@Override
	public void preDepthChange(EntityBase e) {
		// Removes the entity while its old depth still places it correctly in the tree; destroyed
		// entities are skipped both here and in postDepthChange, so the pair stays balanced.
		if (!e.isDestroyed()) {
			remove(e);
		}
	}

	@Override
	public void postDepthChange(EntityBase e) {
		if (!e.isDestroyed()) {
			add(e);
		}
	}

	@Override
	public Iterator<EntityBase> iterator() {
		return list.iterator();
	}

	@Override
	public Iterator<EntityBase> descendingIterator() {
		return list.descendingIterator();
	}

}
