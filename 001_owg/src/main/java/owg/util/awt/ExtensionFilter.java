package owg.util.awt;

import java.io.File;
import java.io.Serializable;

import javax.swing.filechooser.FileFilter;

/**
 * A very basic file extension filter that allows for multiple extensions.
 *
 */

@SuppressWarnings( "serial" )
public class ExtensionFilter extends FileFilter implements Serializable
{
	private static final long serialVersionUID = -3616345155445669120L;
	public final String[] extension;
	public final String name;

	/**
	 * Creates a simple file filter with the given name and the given extension.
	 */

	public ExtensionFilter( final String name , final String extension )
	{
		this( name , new String[] { extension } );
	}

	/**
	 * Creates a simple filename filter the given extension the description is also the given extension.
	 */
	public ExtensionFilter( final String extension )
	{
		this( extension , new String[] { extension } );
	}

	/**
	 * Creates a simple file filter with the given name and the given extension filters.
	 */
	public ExtensionFilter( final String name , final String[] extension )
	{
		this.name = name;
		// The array is stored as given, so later changes by the caller alter what this filter
		// accepts.
		this.extension = extension;
	}

	/**
	 * Creates a simple file filter with the name "ext1|ext2|...|extn"
	 */
	public ExtensionFilter( final String[] extension )
	{
		this( toString( extension ) , extension );
	}

	@Override
	public boolean accept( final File f )
	{
		// Null and directories are always accepted so the chooser can still navigate folders.
		if ( f == null ) return true;
		if ( f.isDirectory( ) ) return true;
		boolean result = false;
		for ( int i = 0; i < extension.length; i++ )
			if ( f.getName( ).endsWith( extension[ i ] ) )
			{
				result = true;
			}
		return result;
	}

	@Override
	public String getDescription( )
	{
		return name;
	}

	/**
	 * The extensions are joined with "|", e.g. {"png", "jpg"} gives "png|jpg". An empty array
	 * fails at index 0.
	 */
	private static String toString( final String[] extensions )
	{
		final StringBuilder sb = new StringBuilder( );
		sb.append( extensions[ 0 ] );
		for ( int i = 1; i < extensions.length; i++ )
		{
			sb.append( "|" );
			sb.append( extensions[ i ] );
		}
		return sb.toString( );
	}

	@Override
	public String toString( )
	{
		return name;
	}
}
