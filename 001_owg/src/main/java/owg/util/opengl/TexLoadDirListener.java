/*
 * Callback receiving the list of textures produced by an asynchronous directory load.
 */
package owg.util.opengl;

import java.util.ArrayList;

public interface TexLoadDirListener {

	void texturesLoaded(ArrayList<Tex> textures);

}
