package owg.lgm.core;

/**
 * newGlobals creates the per-game subclass by reflection, so subclasses need a no-argument
 * constructor.
 */
public abstract class Globals {
    /* BEGIN USER GLOBALS */
    public double health = 100.0;
    public int score = 0;
    public int lives = -1;
    /* END USER GLOBALS */


    /**
     * Disposes of any resources held by the globals.
     * By default it does nothing.
     */
    public void dispose(){
        /* BEGIN CODE DISPOSAL */
        
        /* END CODE DISPOSAL */
    }
}
