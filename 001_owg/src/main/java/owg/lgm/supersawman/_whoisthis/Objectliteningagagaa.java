/*
 * A lightning sprite that removes itself. Creation sets alarm 0 to 3 steps, and when the alarm
 * fires the entity destroys itself, so the flash lasts only a few steps.
 */
package owg.lgm.supersawman._whoisthis;

import owg.lgm.core.Entity;

public class Objectliteningagagaa extends Entity {

	public Objectliteningagagaa(double x, double y) {
		this(x, y, 0, false, false, true, "spritelightninggg", null);
	}
	public Objectliteningagagaa(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	public void createImpl() {
		this.alarm[0] = 3;
	}

	public void alarmTriggered(int i) {
		switch(i) {
			case 0: this.destroy(); break;
			default: super.alarmTriggered(i);
		}
	}
}
