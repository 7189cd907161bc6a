/*
 * One script copies an entity's position and drawing state onto a new Disapp. The other raises the
 * saved progress level. progress reads the static global, so a SuperSawmanGlobals must already be
 * constructed.
 */
package owg.lgm.supersawman.accessories;

import static owg.lgm.supersawman.accessories.SuperSawmanGlobals.global;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Scripts;
import owg.lgm.supersawman.death.Disapp;

public class SuperSawmanScripts extends Scripts {

	public static void createDisapp(Entity that) {
		Entity self = new Disapp(that.x, that.y);
		self.sprite = that.sprite;
		self.image_speed = that.image_speed;
		self.setVisible(that.isVisible());
		self.image_alpha = that.image_alpha;
		self.image_index = that.image_index;
		self.image_blend = that.image_blend;
		self.image_xscale = that.image_xscale;
		self.image_yscale = that.image_yscale;
		self.image_angle = that.image_angle;
	}
	
	/**
	 * Records the furthest progress reached and writes it to progress.dat.
	 * @param i the progress level
	 */
	public static void progress(int i) {
		// Only a higher value is stored: with 12 stored, progress(4) does nothing, while
		// progress(13) stores 13 and rewrites the file.
		if(global.progresse < i) {
			global.progresse = i;
			File progress = new File(Game.game.saveDir, SuperSawmanConstants.PROGRESS_FILE_NAME);
			try (FileWriter writer = new FileWriter(progress)) {
				// Writer.write(int) writes a single character whose code is the value, not its
				// decimal digits.
				writer.write(global.progresse);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
