package owg.waark.cursors;

/**
 * Single-method callback that receives a WCursor when the cursor changes.
 */
public interface WCursorListener {
	
	public void cursorChanged(WCursor newCursor);
	
}
