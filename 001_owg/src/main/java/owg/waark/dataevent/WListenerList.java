package owg.waark.dataevent;

import java.util.WeakHashMap;

import owg.util.data.Referencer;

/**
 * List of listener of a class L, that can receive an event of type E
 * @param L Class of listener
 * @param E Class of event
 */
abstract class WListenerList<L, E> {
  /**
   * Value for weak entries. Unlike a strong entry's value, it holds no reference to the listener.
   */
  private static final Object NONE = new Object();
  /**
   * Keys are weak; an entry lasts only while its listener is reachable from somewhere other than
   * this map.
   */
  private final WeakHashMap<L, Object> list;

  public WListenerList() {
    this.list = new WeakHashMap<L, Object>();
  }

  /**
   * Add a listener
   * @param l Listener to add to the list
   * @return True if the listener was not already in the list and added
   */
  public boolean add(L l) {
    assert(l != null) : "Cannot add null as listener to " + this;
    // The listener is stored as its own value, so the map keeps its own key reachable and the
    // entry stays until remove. Adding a listener that was added weakly makes it strong and
    // returns false.
    if(this.list.put(l, l) == null)
      return true;
    return false;
  }
  /**
   * Add a weak listener. Weak listener will be automatically removed from the list if not references from other (no more references + Garbage Collected)
   * @param parent Component to which we add a weak reference. If other references exist, can be null to add a weak reference only
   * @param l Listener to add to the list
   * @return True if the listener was not already in the list and added
   */
  public boolean addWeak(Referencer parent, L l) {
    assert(l != null) : "Cannot add null as listener to " + this;
    if(parent != null)
      parent.addReference(l);
    // With NONE as value, the entry goes once the listener is otherwise unreachable. A parent
    // keeps it alive. Re-adding a strong listener here makes it weak and returns false.
    if(this.list.put(l, NONE) == null)
      return true;
    return false;
  }
  /**
   * Remove a listener from the list. If listener is strong, must be removed. Can be done using "listener" as "parent" in that case.
   * @param parent Parent of the listener to remove
   * @param l Listener to remove
   * @return If the listener was initially present and removed
   */
  public boolean remove(Referencer parent, L l) {
    if(parent != null)
      parent.removeReference(l);
    // Values are never null (either the listener or NONE), so a non-null result means an entry of
    // either kind was removed.
    if(this.list.remove(l) != null)
      return true;
    return false;
  }

  /**
   * Fire an event to all listeners
   * @param evt Event to send
   */
  @SuppressWarnings("unchecked")
  protected void fireEvent(E evt) {
    // Listeners added during dispatch do not get this event. The snapshot holds strong references,
    // so none is collected mid-loop.
    Object[] buf = this.list.keySet().toArray(new Object[this.list.size()]); // Cannot use array directly since it can be modified due to recursivity
    for(Object l : buf) {
      L lc = (L)l;
      if(this.list.containsKey(lc))  // If was removed with the recursivity
        fireEvent(lc, evt);
    }
  }
  /**
   * Fire an event to a listener
   * @param listener Listener to send event
   * @param evt Event to send
   */
  protected abstract void fireEvent(L listener, E evt);
}
