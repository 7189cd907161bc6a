/*
 * Undoes a ConstructorInvoker by taking back its created object, unregistering it from the editor
 * and destroying it.
 */
package owg.util.editor2d.operations;

import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;

/** An {@link Operation} that reverses the {@link ConstructorInvoker}
 */
public class Unconstructor extends Operation{
	// ======================== Instance ==============================
	final ConstructorInvoker source;
	
	@KryoInstance.K private Unconstructor(){source = null;}
	public Unconstructor(ConstructorInvoker source){
		this.source = source;
	}
	
	@Override
	public void apply(Editor2D w) {
		// Requires the invoker to have been applied since the last erase; otherwise target is
		// null.
		Pair<Placeable2D, ConstructorParams> target = source.getCreatedObject(true);
		w.objectUncreated(target);
		target.a.destroy();
	}
}
