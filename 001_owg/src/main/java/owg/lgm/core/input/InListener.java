/*
 * Callback that processEvents invokes once for each dispatched input event.
 */
package owg.lgm.core.input;

public interface InListener{
	public void handle(InEvent e);
}
