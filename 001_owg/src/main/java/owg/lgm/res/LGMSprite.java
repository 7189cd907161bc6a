/*
 * Holds a sprite resource's settings for the shared static serializer. These include transparency,
 * mask shape, origin, bounding-box edges and tiling flags; the bounding box is stored as four
 * separate int edges, not as a size.
 */
package owg.lgm.res;

import owg.shallowserializer.ShallowSerializer;

public class LGMSprite
{
	public static ShallowSerializer<LGMSprite> serializer = new ShallowSerializer<LGMSprite>(LGMSprite.class);
	
	static{  serializer.setWarningPolicy( 2 );
			 serializer.setSeparator( ":" );
			 serializer.setNullString( "null" ); }
	
	public String  Data;
	
	public boolean TRANSPARENT;
	
	/**
	 * Null until it is set, otherwise PRECISE or RECTANGLE.
	 */
	public MaskShape SHAPE;
	
	public boolean SMOOTH_EDGES;
	public boolean PRELOAD;
	
	public int   ORIGIN_X;
	public int   ORIGIN_Y;
	
	public int   BB_LEFT;
	public int   BB_RIGHT;
	public int   BB_TOP;
	public int   BB_BOTTOM;
	
	public boolean TILE_HORIZONTALLY;
	public boolean TILE_VERTICALLY;
	
	public static enum MaskShape{ PRECISE, RECTANGLE }
}
