/*
 * Holds the settings of one background resource as public fields. The shared static serializer,
 * built for this class, reads and writes them. The static block sets that serializer's warning
 * policy, ':' separator and "null" null string once, when the class first loads.
 */
package owg.lgm.res;

import owg.shallowserializer.ShallowSerializer;

public class LGMBackground
{
	public static ShallowSerializer<LGMBackground> serializer = new ShallowSerializer<LGMBackground>(LGMBackground.class);
	
	static{  serializer.setWarningPolicy( 2 );
			 serializer.setSeparator( ":" );
			 serializer.setNullString( "null" ); }
	
	public String  Data;
	
	public boolean TRANSPARENT;
	public boolean SMOOTH_EDGES;
	public boolean PRELOAD;
	public boolean USE_AS_TILESET;
	
	public int     TILE_WIDTH;
	public int     TILE_HEIGHT;
	
	public int     H_OFFSET;
	public int     V_OFFSET;
	
	public int     H_SEP;
	public int     V_SEP;
	
	public boolean TILE_HORIZONTALLY;
	public boolean TILE_VERTICALLY;
	
	public boolean FOR3D;
}
