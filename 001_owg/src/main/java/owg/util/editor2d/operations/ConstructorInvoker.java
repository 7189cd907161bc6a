/*
 * Builds one editor object by calling a stored constructor reflectively, gives it a unique name
 * and registers it with the editor. The argument array is rebuilt on every apply. The
 * instance-list, editor and position slots are filled from the editor and from a clone of the
 * start position. Null, numbers, enums, booleans and strings are reused, and float arrays are
 * deep-copied. The created pair and the index returned by the editor are kept, so Unconstructor
 * can later take the object back through getCreatedObject. Any failure is printed together with
 * the constructor's signature and arguments, then wrapped in OperationFailedException.
 */
package owg.util.editor2d.operations;

import java.util.Arrays;

import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

/** Creates a new object according to the given constructor parameters and names it with a unique name.
 */
public class ConstructorInvoker extends Operation{
	// ======================== Instance ==============================
	private ConstructorParams cons;
	/**
	 * Set only when apply produced a Placeable2D, and cleared by getCreatedObject(true).
	 */
	private Pair<Placeable2D, ConstructorParams> myObject = null;
	/**
	 * Is -1 until the first apply. After that it holds the index returned by objectCreated and is
	 * passed back on each later apply.
	 */
	private int createdAtIndex = -1;
	private V2D startPos;
	private boolean clearSelection, appendSelection;
	
	@KryoInstance.K private ConstructorInvoker(){}
	public ConstructorInvoker(ConstructorParams cons, V2D startPos, boolean clearSelection, boolean appendSelection) {
		this.cons = cons;
		this.startPos = startPos;
		myObject = null;
		this.clearSelection = clearSelection;
		this.appendSelection = appendSelection;
		this.createdAtIndex = -1;
	}
	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		try{
			// create the parameter value array
			final Object[] params = cons.params;
			final Object[] clonedParams = new Object[params.length];
			
			for (int i=0;i<params.length;i++){
				if (i == cons.instanceListIndex){
					clonedParams[i] = w.instanceList;
				}else if (i == cons.editorIndex){
					clonedParams[i] = w;
				}else if (i == cons.posIndex){
					// A clone, so the stored startPos is never handed to the new object and each
					// apply passes its own copy.
					clonedParams[i] = startPos.clone();
				}else if (params[i] == null || params[i] instanceof Number || params[i] instanceof Enum<?> || params[i] instanceof Boolean || params[i] instanceof String){
					clonedParams[i] = params[i];
				}else if (params[i] instanceof float[]){
					// Kryo copy gives the new object its own array rather than sharing the one
					// held in cons.params.
					clonedParams[i] = KryoInstance.kryo(null).copy(params[i]);
				}
			}
			
			// create the instance
			Object o = cons.constructor().newInstance(clonedParams);
			
			// check if the instance is a Placeable2D
			if (o instanceof Placeable2D){
				this.myObject = new Pair<>((Placeable2D)o, cons);
				
				// name the added element
				this.myObject.a.setName(w.getUniqueName(this.myObject.a, this.myObject.a.getDefaultName()));
				
				// register the new object with the world
				this.createdAtIndex = w.objectCreated(myObject, clearSelection, appendSelection, createdAtIndex);
			}else{
				// Thrown inside the try, so it is printed and wrapped by the catch below like any
				// other failure.
				throw new IllegalArgumentException("The created object is not a Placeable2D: "+o);
			}
			
		}catch(Exception err){
			System.err.println(this.cons.declaringType.toString());
			System.err.println(Arrays.toString(cons.paramTypes));
			System.err.println(Arrays.toString(cons.params));
			System.err.println("With "+w.instanceList+" at "+cons.instanceListIndex+" and "+this.startPos+" at "+cons.posIndex);
			throw new OperationFailedException(err);
		}
	}
	@Override
	public String toString(){
		return this.getClass().getSimpleName()+": "+this.cons+" at "+this.createdAtIndex;
	}
	/**
	 * With erase true the invoker drops its reference, so it no longer holds the object after an
	 * undo.
	 */
	public Pair<Placeable2D, ConstructorParams> getCreatedObject(boolean erase){
		Pair<Placeable2D, ConstructorParams> val = myObject;
		if (erase){
			myObject = null;
		}
		return val;
	}
}
