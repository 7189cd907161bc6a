package owg.util.editor2d.entity;

/**
 * Implemented for an Object which can be notified when the simulation is starting.
 */
public interface Startable2D{
	/**
	 * Called when the simulation is starting.
	 */
	public void start();
}
