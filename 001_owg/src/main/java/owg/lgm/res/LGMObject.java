/*
 * Holds the settings of an object resource for the shared static serializer. The sprite, parent
 * and mask are stored as String fields rather than object references, alongside solid, visible,
 * depth and persistence values.
 */
package owg.lgm.res;

import owg.shallowserializer.ShallowSerializer;

public class LGMObject
{
	public static ShallowSerializer<LGMObject> serializer = new ShallowSerializer<LGMObject>(LGMObject.class);
	
	static{  serializer.setWarningPolicy( 2 );
			 serializer.setSeparator( ":" );
			 serializer.setNullString( "null" ); }
	
	public String  Data;
	
	public String SPRITE;
	public boolean SOLID;
	public boolean VISIBLE;
	public int DEPTH;
	public boolean PERSISTENT;
	public String PARENT;
	
	public String MASK;
}
