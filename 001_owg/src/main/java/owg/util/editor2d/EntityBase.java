package owg.util.editor2d;

import java.util.Comparator;

/**
 * An abstract entity which can be assigned to an InstanceList and given a depth.
 * @see InstanceList
 */
public abstract class EntityBase {
	
	/**
	 * A class which compares two instances based on their depth.
	 */
	public static class DepthComparator implements Comparator<EntityBase>{
		
		/**
		 * Compares two objects based on depth.  Returned values:
		 * <br>-o2.depth > o1.depth: Returns 1
		 * <br>-o2.depth < o1.depth: Return -1
		 * <br>-o2.depth == o1.depth: Return 0 if o2.id == o1.id
		 * <br>-o2.depth == o1.depth: Return -1 if o2.id > o1.id
		 * <br>-o2.depth == o1.depth: Return 1 if o2.id < o1.id
		 */
		public int compare(EntityBase o1, EntityBase o2) {
			// Higher depth sorts first, so depth 5 comes before depth 2. Plain comparisons are
			// used rather than subtraction, so extreme depths cannot overflow.
			if (o2.depth > o1.depth) return 1;
			if (o2.depth < o1.depth) return -1;
			// On equal depth the lower id sorts first: ids 3 and 7 give -1 for compare(id3, id7).
			// Two distinct entities never compare as 0, so a sorted set never treats them as
			// duplicates.
			if (o2.id != o1.id) return o2.id < o1.id ? 1 : -1;
			return 0;
		}
	}
	
	/**
	 * The global ID counter.  Incremented every time a new entity is created and used as the
	 * entity's ID.
	 */
	private static long ID_COUNTER = 0;
	
	
	/**
	 * Returns the id the next entity will get, which is also how many have been created. After
	 * three entities it is 3.
	 */
	public static long getIDCounter(){return ID_COUNTER;}
	
	/**
	 * The entity's unique instance ID.
	 */
	public final long id;
	
	/**
	 * If true, the entity will not be destroyed by {@link InstanceList#destroyAll()}.
	 */
	protected boolean permanent;
	
	/**
	 * This entity's depth.
	 */
	private int depth;
	
	/**
	 * Whether this entity has been destroyed or not.
	 */
	protected boolean isDestroyed;
	
	/**
	 * If this instance should be rendered or not
	 */
	private boolean visible;
	
	/**
	 * The instance list this entity belongs to.
	 */
	protected final InstanceList list;
	
	
	/**
	 * Creates an Entity with a depth of zero.  The entity's unique ID will be generated
	 * from the global ID counter.<br>
	 * <br>
	 * The entity will be added to the specified list and an embedded reference
	 * to that list is kept.
	 * <br><br>
	 * @param iList The non-null InstanceList the Entity goes in.
	 */
	public EntityBase(InstanceList iList){
		this(iList, 0);
	}
	
	
	/**
	 * Creates an Entity with the specified depth.  The entity's unique ID will be generated
	 * from the global ID counter.<br>
	 * <br>
	 * The entity will be added to the specified list and an embedded reference
	 * to that list is kept.
	 * <br><br>
	 * @param iList The non-null InstanceList the Entity goes in.
	 * @param startDepth The initial depth the object should have.
	 */
	public EntityBase(InstanceList iList, int startDepth){
		// Post-increment means the first entity gets id 0 and the counter then reads 1. Ids are
		// never reused, even after destroy.
		this.id = (ID_COUNTER++);
		this.list = iList;
		this.depth = startDepth;
		this.visible = true;
		// Registration comes only after id, depth and visible are set, because the list may order
		// entities by depth and id as they are added.
		iList.add(this);
	}
	
	
	/**
	 * The getter method for retrieving the entity's unique ID.
	 * <br><br>
	 * @return The entity's unique ID.
	 */
	public long getID(){return this.id;}
	
	
	/**
	 * Modifies the entity's depth.  Throws a RuntimeException if the entity has been destroyed.
	 * <br><br>
	 * @param newDepth The new depth the entity should be.
	 */
	public void setDepth(int newDepth){
		// A destroyed entity is not in the list, so the pre and post hooks would be told about an
		// entity the list no longer holds.
		if (this.isDestroyed)
			throw new RuntimeException("Cannot change the depth of " + this+
					" because the instance has already been destroyed!");
		// The order pre-hook, assign, post-hook must be kept. It lets the list act on the old
		// depth before the change and on the new depth after it.
		list.preDepthChange(this);
		this.depth = newDepth;
		list.postDepthChange(this);
	}
	
	
	/**
	 * The getter for an Entity's depth.
	 * <br><br>
	 * @return The depth for the entity.  By default, zero.
	 */
	public int getDepth(){return this.depth;}
	
	
	/**
	 * Immediately removes the entity from the entity list, making it inactive.
	 * The entity can be put back into the list with {@link #revive()}.
	 * <br><br>
	 * If invoked after the entity has been destroyed, this method only prints a warning.
	 */
	public void destroy(){
		// Destroying twice does not throw and leaves state unchanged. The stack trace shows which
		// caller repeated the call.
		if (this.isDestroyed){
			System.err.println("Warning: " + this + " is already destroyed");
			new Throwable().printStackTrace();
		}else{
			this.list.remove(this);
			this.isDestroyed = true;
		}
	}
	
	
	/**
	 * Re-enables an object back into circulation after it had been destroyed. If the
	 * entity has not been destroyed, this method only prints a warning.
	 */
	public void revive(){
		if (!this.isDestroyed){
			System.err.println("Warning: " + this + " is not yet destroyed");
			new Throwable().printStackTrace();
		}else{
			// The flag is cleared before the entity is re-added, so the list receives an entity
			// that already reports itself as live.
			this.isDestroyed = false;
			this.list.add(this);
		}
	}
	
	
	/**
	 * Checks if the entity has been destroyed.  Once an entity has been destroyed,
	 * it is removed from the entity list until it is {@link #revive() revived}.
	 * <br><br>
	 * More information on the entity's destruction status can be found at
	 * {@link EntityBase#destroy()}.
	 * <br><br>
	 * @return True if the entity is destroyed.  By default, false.
	 */
	public boolean isDestroyed(){return this.isDestroyed;}
	
	
	/**
	 * The getter for if the entity is permanent or not.
	 * @return whether the entity is permanent
	 */
	public boolean isPermanent(){return permanent;}
	
	
	/**
	 * If the entity will be rendered or not
	 * @return whether the entity will be rendered
	 */
	public boolean isVisible(){return visible;}
	
	
	/**
	 * Determines whether the entity will be rendered or not.  The
	 * entity will still have the beginStep, step, and endStep methods executed,
	 * but not the render method.  Default is true
	 * @param b whether the entity should be rendered
	 */
	public void setVisible(boolean b){this.visible = b;}
	

	/**
	 * This method is the first pass for calculations on the entity. It will not be executed
	 * after the entity has been {@link #destroy() destroyed}.<br><br>
	 * @see #step()
	 * @see #endStep()
	 */
	public abstract void beginStep();
	
	
	/**
	 * This method is the second pass for calculations on the entity.  It will not be executed
	 * after the entity has been {@link #destroy() destroyed}.<br><br>
	 * @see #beginStep()
	 * @see #endStep()
	 */
	public abstract void step();
	
	
	/**
	 * This method is the final pass for calculations on the entity.  It will not be executed
	 * after the entity has been {@link #destroy() destroyed}.<br><br>
	 * @see #beginStep()
	 * @see #step()
	 */
	public abstract void endStep();
	
	
	/**
	 * This method is used to render the entity on the screen.  It should not be called outside of
	 * the scope of the {@link EntityBase} class, or the {@link InstanceList} class<br><br>
	 */
	public abstract void render();
}
