package owg.util.editor2d;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Base for an entity container. Subclasses supply storage and ordering through add, remove,
 * toArray and iteration, and passes run in that iteration order.
 */
public abstract class InstanceList implements Iterable<EntityBase>{
	
	/**
	 * Constant indicating that no pass is happening.
	 */
	public static final byte PASS_NONE = -1;
	
	/**
	 * Constant indicating that the beginStep pass is occurring.
	 */
	public static final byte PASS_BEGIN_STEP = 0;
	
	/**
	 * Constant indicating that the step pass is occurring.
	 */
	public static final byte PASS_MIDDLE_STEP = 1;
	
	/**
	 * Constant indicating that the endStep pass is occurring.
	 */
	public static final byte PASS_END_STEP = 2;
	
	/**
	 * Constant indicating that the render pass is occurring.
	 */
	public static final byte PASS_RENDER = 3;
	
	/**
	 * Each step pass first copies the matching entities into this queue and then runs them.
	 * Entities added during a pass wait for the next one, and entities destroyed during it are
	 * skipped.
	 */
	private Queue<EntityBase> queue = new LinkedList<EntityBase>();
	
	protected byte passID = PASS_NONE;
	
	protected InstanceCondition stepCondition;
	
	protected InstanceCondition renderCondition;
	
	
	public abstract EntityBase[] toArray();
	
	protected abstract void add(EntityBase e);
	
	protected abstract void remove(EntityBase e);
	
	
	public InstanceCondition getStepCondition(){
		return stepCondition;
	}
	
	
	public InstanceCondition getRenderCondition(){
		return renderCondition;
	}
	
	
	public void setStepCondition(InstanceCondition condition){
		this.stepCondition = condition;
	}
	

	public void setRenderCondition(InstanceCondition condition){
		this.renderCondition = condition;
	}
	
	
	public byte getPassID(){
		return this.passID;
	}
	
	
	/**
	 * Each sub-pass completes for every entity before the next one starts.
	 */
	public void step(){
		beginStep();
		middleStep();
		endStep();
	}
	
	
	public void beginStep(){
		this.passID = PASS_BEGIN_STEP;
		enqueue(stepCondition);
		EntityBase e;
		while ((e = queue.poll()) != null){
			// This skips entities destroyed earlier in the same pass by another entity.
			if (!e.isDestroyed())
				e.beginStep();
		}
		passID = PASS_NONE;
	}
	
	
	public void middleStep(){
		this.passID = PASS_MIDDLE_STEP;
		enqueue(stepCondition);
		EntityBase e;
		while ((e = queue.poll()) != null){
			if (!e.isDestroyed())
				e.step();
		}
		passID = PASS_NONE;
	}
	
	
	public void endStep(){
		this.passID = PASS_END_STEP;
		enqueue(stepCondition);
		EntityBase e;
		while ((e = queue.poll()) != null){
			if (!e.isDestroyed())
				e.endStep();
		}
		passID = PASS_NONE;
	}
	
	
	public void render(){
		this.passID = PASS_RENDER;
		// Rendering iterates the live list with no snapshot, which is why destruction during
		// render is rejected.
		for (EntityBase e : this){
			if (e.isVisible() && (getRenderCondition() == null || getRenderCondition().accept(e)))
				e.render();
			// This check runs for every entity, whether or not it was rendered.
			if (e.isDestroyed())
				throw new RuntimeException(e + " was destroyed during render pass");	
		}
		passID = PASS_NONE;
	}
	
	
	private void enqueue(InstanceCondition cond){
		for (EntityBase e : this){
			if (cond == null || cond.accept(e)) queue.offer(e);
		}
	}
	
	
	/**
	 * <p>Destroys all the instances in existence, except those that
	 * are permanent.
	 * </p>
	 * <p>This may not be called during the render pass; in that case only a warning is printed.
	 */
	public void destroyAll(){
		if (this.passID == PASS_RENDER)
			new Throwable("Warning: Cannot call destroyAll() during render pass!").printStackTrace();
		else{
			// A snapshot of every entity is taken, so destroy() can remove from the list without
			// disturbing this loop. Permanent entities survive.
			enqueue(null);
			EntityBase e;
			while ((e = queue.poll()) != null){
				if (!e.isDestroyed() && !e.isPermanent())
					e.destroy();
			}
		}
	}
	
	
	public abstract void preDepthChange(EntityBase e);
	
	public abstract void postDepthChange(EntityBase e);
	
	/**
	 * This iterates a reversed copy of toArray(), so later changes to the list do not affect it.
	 */
	public Iterator<EntityBase> descendingIterator(){return new LinkedList<EntityBase>(Arrays.asList(toArray())).descendingIterator();}
}
