/*
 * Shows an animated arrow sprite at depth 3 that has no step or alarm logic and never removes
 * itself.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;

public class Objimportantarrow extends Entity
{
    public Objimportantarrow(double x, double y)
    {
        this(x, y, 3, false, false, true, "sprimportantarrow", null);
    }

    public Objimportantarrow(double x, double y, int depth,
        boolean persistent, boolean solid, boolean visible, String spriteName,
        String maskName)
    {
        super(x, y, depth, persistent, solid, visible, spriteName, maskName);
    }

	@Override
	public void createImpl() {
		// Advances the animation a tenth of a frame per update, so each sprite frame stays for ten
		// updates.
		this.image_speed = 0.10;
	}

}
