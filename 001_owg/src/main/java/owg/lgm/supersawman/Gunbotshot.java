/*
 * A short-lived shot effect. It is created visible and non-solid at depth -40 with the Haembotshot
 * sprite, and destroys itself as soon as its animation ends.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;

public class Gunbotshot extends Entity {

public Gunbotshot(double x, double y) {
		this(x, y, -40, false, false, true, "Haembotshot", null);
	}
	
	public Gunbotshot(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
			}
	
	@Override
	public void animationEnd() {
		destroy();
	}
}
