/*
 * Holds game-wide settings as public fields that the class's shared static serializer reads and
 * writes. Image resources are held as strings, and window, key, loading-screen and error options
 * are held as ints, booleans and one enum. The static block configures the serializer once at
 * class load, before any code reaches it through this class.
 */
package owg.lgm.res;

import owg.shallowserializer.ShallowSerializer;

public class LGMGameSettings
{
	public static ShallowSerializer<LGMGameSettings> serializer = new ShallowSerializer<LGMGameSettings>(LGMGameSettings.class);
	
	static{  serializer.setWarningPolicy( 2 );
			 serializer.setSeparator( ":" );
			 serializer.setNullString( "null" ); }
	
	public String         Icon;
	
	public String         Splash;
	public String         Filler;
	public String         Progress;
	
	public int            GAME_ID;
	public boolean        START_FULLSCREEN;
	public boolean        DONT_DRAW_BORDER;
	public boolean        DISPLAY_CURSOR;
	public int            SCALING;
	public boolean        ALLOW_WINDOW_RESIZE;
	public boolean        ALWAYS_ON_TOP;
	public int            COLOR_OUTSIDE_ROOM;
	public boolean        USE_SYNCHRONIZATION;
	public boolean        LET_F4_SWITCH_FULLSCREEN;
	public boolean        LET_F1_SHOW_GAME_INFO;
	public boolean        LET_ESC_END_GAME;
	public boolean        LET_F5_SAVE_F6_LOAD;
	public boolean        LET_F9_SCREENSHOT;
	public boolean        TREAT_CLOSE_AS_ESCAPE;
	public boolean        FREEZE_ON_LOSE_FOCUS;
	
	/**
	 * Takes one of the three ProgressBar constants; as an object field it starts out null until it
	 * is set or read in.
	 */
	public ProgressBar    LOAD_BAR_MODE;
	public boolean        SHOW_CUSTOM_LOAD_IMAGE;
	public boolean        IMAGE_PARTIALLY_TRANSPARENTY;
	public int            LOAD_IMAGE_ALPHA;
	public boolean        SCALE_PROGRESS_BAR;
	
	public boolean        DISPLAY_ERRORS;
	public boolean        WRITE_TO_LOG;
	public boolean        ABORT_ON_ERROR;
	
	
	
	/**
	 * The nested enum is implicitly static in Java, so the modifier changes nothing.
	 */
	public static enum ProgressBar
	{
		NONE, DEFAULT, CUSTOM;
	}
}
