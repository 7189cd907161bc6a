/*
 * Main menu of three stacked buttons drawn from the newgame, gameoptions and quitgame sprites. On
 * creation it hides itself and loads the saved progress count. The first Enter or click that
 * reaches go() only reveals the menu; later ones act on the highlighted button index asd. The
 * highlight follows the mouse inside the button column or the 150 and 152 key codes, with a sound
 * on each change.
 */
package owg.lgm.supersawman;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.supersawman.accessories.SuperSawmanConstants;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.accessories.SuperSawmanScripts;
import owg.util.Calc;

public class Menuchoices extends Entity implements InListener {
	
	public Menuchoices(double x, double y) {
	     this(x, y, 0, false, false, true, null, null);
	}
	 
	 public Menuchoices(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
          super(x, y, depth, persistent, solid, visible, sprite, mask);
}
	
	public int asd;
   
    public void createImpl() {
	         this.setVisible(false);
	         this.asd = (0);
	         SuperSawmanGlobals.global.goat = (0);
	         /*This is where you want to laod any progress the player has made so far in the game.*/
	         File progressFile = new File(Game.game.saveDir, SuperSawmanConstants.PROGRESS_FILE_NAME);
	         // Progress is stored as a single character, and that character's code becomes
	         // progresse.
	         try (FileReader reader = new FileReader(progressFile); ){
		      if (!progressFile.exists())
		       throw new FileNotFoundException();
		         SuperSawmanGlobals.global.progresse = reader.read();
	         }
	         catch (IOException e){
	         // A missing file is the normal first-run case and is not printed. Any read failure
	         // resets progress to 0 before the first level is unlocked.
	         if (!(e instanceof FileNotFoundException)) e.printStackTrace();
	         SuperSawmanGlobals.global.progresse = 0;
		// Makes the first level available.
	         SuperSawmanScripts.progress(1);
	         
	         }
           }
    
	
	public void stepImpl() {
    if (isVisible()){	     
         double mx = Monster.mouse_x();
         double my = Monster.mouse_y();
	// The buttons are 128 by 80 pixels, stacked in a 240-pixel column, and (my - y) / 80 picks the
	// band; for example, 170 pixels down gives button 2.
	if(mx >= x && mx < x + 128 && my > y && my < y + 240) {
	if (Game.game.in.mouseMoved()){
	   int next = Calc.limit((int)(my - y)/80, 0, 3);
              if(asd != next) {
       Monster.sound_play( "crashsound1" );
       asd = next;
      }
    }
     if (Game.game.in.checkMousePressed(1)) go();
    }
  }
}
	     
	public void render() {
			Monster.draw_sprite(Monster.sprite_get("newgame"), 0, x+0, y+0);
			Monster.draw_sprite(Monster.sprite_get("gameoptions"), 0, x+0, y+80);
			Monster.draw_sprite(Monster.sprite_get("quitgame"), 0, x+0, y+160);
			// Every button is first drawn at frame 0, then the highlighted one is drawn again at
			// frame 1 on top of it.
			if(asd == 0) Monster.draw_sprite(Monster.sprite_get("newgame"), 1, x+0, y+0);
			if(asd == 1) Monster.draw_sprite(Monster.sprite_get("gameoptions"), 1, x+0, y+80);
			if(asd == 2) Monster.draw_sprite(Monster.sprite_get("quitgame"), 1, x+0, y+160);	
		}
	     
	 @Override
public void handle(InEvent inEvent) {
      switch (inEvent.eventType){
            case InEvent.EV_KEY_PRESS : //key press event
                  switch (inEvent.code){
                        // Enter calls go() even while the menu is hidden, which is how it first
                        // appears. The 150 and 152 codes below act only once it is visible and
                        // keep asd within 0..2.
                        case 13:
                              go();
	                        return;
	                  case 150 :
	                        if(isVisible() && asd > 0) {
	                        Monster.sound_play( "crashsound1" );
	                        asd -= 1;
	                       }
	                       return;
	                 case 152 :
	                        if(isVisible() && asd < 2) {
	                        Monster.sound_play( "crashsound1" );
	                        asd += 1;
	                   }
	                   return;
	                   
	           default : //if not matching any key then does super thing
	                 super.handle(inEvent);
	                 return;
	              }
	        default:
	      super.handle(inEvent);
      }
}

private void go(){
			Monster.sound_play( "damagesound1" );
			// Once visible, choice 0 clears score, hem and goat and goes to the next room, 1 goes
			// to room0, and 2 ends the game.
			if(!isVisible())setVisible(true);
			else {
				if(asd == 0) {
				    SuperSawmanGlobals.global.score = (0);
				    SuperSawmanGlobals.global.hem = null;
				    SuperSawmanGlobals.global.goat = (0);
		    		 Monster.transition_kind ( 0 );
		    		 Monster.room_goto_next(); //room_goto+1
				}
				if(asd == 1) {
					 Monster.transition_kind( 0 );
					 Monster.room_goto( "room0" );
				}	
				if(asd == 2) Monster.game_end();	
			}
		}
}
