/*
 * Holds this game's shared state and publishes it through the static global field, which the
 * constructor sets and dispose clears.
 */
package owg.lgm.supersawman.accessories;

import owg.lgm.core.Globals;
import owg.lgm.core.Sprite;

public class SuperSawmanGlobals extends Globals {

	public static SuperSawmanGlobals global;

	public String music;
	public int progresse, goon, goat, camera;
	public Sprite hem;

	public SuperSawmanGlobals(){
		global = this;
	}
	
	@Override
	public void dispose(){
		global=null;
	}


}
