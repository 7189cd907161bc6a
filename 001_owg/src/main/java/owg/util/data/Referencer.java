/*
 * Declares a holder that can add and remove references to objects.
 */
package owg.util.data;

public interface Referencer {

	public void addReference(Object reference);
	
	public void removeReference(Object reference);
}
