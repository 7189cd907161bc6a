/*
 * Shared values for the music fade time and volume, the progress file name, and three fonts (plain
 * styles 0 and bold 1) whose sizes pass through FontManager.size.
 */
package owg.lgm.supersawman.accessories;

import java.awt.Font;

import owg.lgm.core.FontManager;

public class SuperSawmanConstants {
	public static final int MUSIC_FADE_TIME = 30;
	public static final float MUSIC_VOLUME = 1;
	public static final String PROGRESS_FILE_NAME = "progress.dat";
	public static final Font
		font_1 = new Font("Arial", 0, FontManager.size(9)),
		font0 = new Font("Arial Black", 0, FontManager.size(13)),
		ArialBlackBig = new Font("Arial Black", 1, FontManager.size(22));
}
