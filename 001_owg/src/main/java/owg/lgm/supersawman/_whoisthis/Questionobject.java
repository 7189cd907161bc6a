/*
 * A plain, visible, non-solid marker using spritequestion. ObjectWHOwhat spawns these on a half
 * ring, rotates them, sometimes swaps their sprite and destroys them.
 */
package owg.lgm.supersawman._whoisthis;

import owg.lgm.core.Entity;

public class Questionobject extends Entity {

	public Questionobject(double x, double y) {
		this(x, y, 0, false, false, true, "spritequestion", null);
	}
	public Questionobject(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}
}
