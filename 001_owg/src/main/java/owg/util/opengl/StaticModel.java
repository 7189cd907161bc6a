package owg.util.opengl;

import java.io.File;
import java.util.HashMap;

import owg.util.data.Pair;

/**
 * The <code>StaticModel</code> class shares a single <code>ObjModel</code>
 * instance per file name between all of its users, counting how many users
 * each shared model currently has.
 * 
 */
public abstract class StaticModel {
	static final boolean DEBUG = false;
	/** Tally of how many times each static model is currently in use. */
	static HashMap<String, Pair<ObjModel, Integer>> staticModels = new HashMap<>();

	public static ObjModel procureStaticModel(EGL<?> glUtil, File file) {
		// Grab static model if it exists
		Pair<ObjModel, Integer> record = staticModels.get(file.getName());
		if (record != null) {
			record.b++;
			return record.a;
		}

		// Otherwise we have to create it
		ObjModel m = ObjModel.getUnusedInstance(glUtil, file, null, null, true);

		// Add to static models
		record = new Pair<>(m, 1);
		staticModels.put(file.getName(), record);

		return m;
	}

	public static void releaseStaticModel(ObjModel model) {
		Pair<ObjModel, Integer> record = staticModels.get(model.file.getName());
		if (record == null) {
			System.out.println("Releasing static model that has already been deleted.");
			return;
		} else if (record.b <= 0) {
			System.err.println("Warning: Releasing static model with no users...");
			new Throwable().printStackTrace();
		}
		record.b--;
		// On the last release the model is marked unused and dropped, and a later procure creates
		// a fresh instance.
		if (record.b <= 0) {
			model.isInUse = false;
			staticModels.remove(model.file.getName());
		}
	}

	/**
	 * Drops the record whatever its count. Later releases by remaining users only print the
	 * already-deleted message.
	 */
	public static void removeStaticModel(File file) {
		staticModels.remove(file.getName());
	}

}
