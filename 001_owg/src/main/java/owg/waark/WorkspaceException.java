/*
 * Unchecked exception that carries only a message string.
 */
package owg.waark;

public class WorkspaceException extends RuntimeException {
	private static final long serialVersionUID = -1843424544169127534L;
	
	public WorkspaceException(String msg) {
		super(msg);
	}
	
}
