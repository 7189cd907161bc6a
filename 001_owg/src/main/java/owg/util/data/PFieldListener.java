package owg.util.data;

/**
 * Notified with the index that changed and the elements before and after.
 */
public interface PFieldListener<T extends PFieldElement>
{
	/**
	 * Called when the contents of the field being listened to change.
	 * 
	 * @param emitter the field that changed
	 * @param index the index of the change
	 * @param oldelement the previous element
	 * @param newelement the new element
	 */
	public void valueChanged(PFieldImmutable<? extends T> emitter, int index, T oldelement, T newelement);
}
