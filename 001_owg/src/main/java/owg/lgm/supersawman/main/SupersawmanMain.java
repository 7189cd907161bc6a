/*
 * Entry point that passes the game title and this class to the engine's start call.
 */
package owg.lgm.supersawman.main;

import owg.lgm.core.Game;

public class SupersawmanMain {
    public static void main(String[] args) {
        Game.start("Super Sawman", SupersawmanMain.class);
    }
}
