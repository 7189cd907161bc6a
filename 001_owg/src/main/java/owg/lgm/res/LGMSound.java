/*
 * Holds a sound resource's volume, pan and log-scale flag for the shared static serializer;
 * LOG_SCALE starts true on every new instance.
 */
package owg.lgm.res;

import owg.shallowserializer.ShallowSerializer;

public class LGMSound
{
	public static ShallowSerializer<LGMSound> serializer = new ShallowSerializer<LGMSound>(LGMSound.class);
	
	static{  serializer.setWarningPolicy( 2 );
			 serializer.setSeparator( ":" );
			 serializer.setNullString( "null" ); }
	
	public String  Data;
	
	public double  VOLUME;
	public double  PAN;
	public boolean LOG_SCALE = true;
}
