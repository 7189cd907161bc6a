/*
 * Creation code factory that returns null for every room name.
 */
package owg.lgm.core;

import owg.lgm.core.room.CreationCodeFactory;

public class Test extends CreationCodeFactory {

	@Override
	public Runnable getCreationCode(String roomName) {
		return null;
	}
}
