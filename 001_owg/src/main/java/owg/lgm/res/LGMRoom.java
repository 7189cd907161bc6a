/*
 * Holds the settings of a room resource as public fields for the shared static serializer. These
 * cover caption, size, speed, persistence, a background colour packed in an int with its draw
 * flag, and whether views are enabled.
 */
package owg.lgm.res;

import owg.shallowserializer.ShallowSerializer;

public class LGMRoom
{
	public static ShallowSerializer<LGMRoom> serializer = new ShallowSerializer<LGMRoom>(LGMRoom.class);
	
	static{  serializer.setWarningPolicy( 2 );
			 serializer.setSeparator( ":" );
			 serializer.setNullString( "null" ); }
	
	public String   Data;
	
	public String  CAPTION;
	
	public int WIDTH;
	public int HEIGHT;
	
	public int SPEED;
	
	public boolean PERSISTENT;
	
	public int BACKGROUND_COLOR; //32-bit?
	public boolean DRAW_BACKGROUND_COLOR;
	
	public boolean VIEWS_ENABLED;
}
