/*
 * Edits an array of strings as delimited text in a wrapping text area. Pressing Enter or moving
 * focus away splits the text on parseDelimiter, and the private setValue cleans each element,
 * drops empties unless retainEmptyStrings is set, stores the result and writes it back joined with
 * displayDelimiter. It fires action events and flashes green only when the stored array changes.
 * Shift+Enter inserts a line break instead of submitting.
 */
package owg.util.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

@SuppressWarnings( "serial" )
public class StringArrayEditor extends TypeEditor<String[]> implements
		FocusListener {

	public static final String TEXT_SUBMIT = "text-submit";
	public static final String INSERT_BREAK = "insert-break";
	static final long serialVersionUID = 2704835030524222876L;

	JTextArea area;
	String[] values;
	boolean ignoreEvents = false;
	Color origcolor;
	/**
	 * filter is a regex whose matches are removed from every element; a null filter means no
	 * cleaning and a null parseDelimiter means no splitting.
	 */
	String filter, parseDelimiter, displayDelimiter;
	boolean retainEmptyStrings;

	public StringArrayEditor( final String[] initialValue , final String filter ,
			final String parseDelimiter , final String displayDelimiter ,
			final boolean retainEmptyStrings ) {
		super( String[].class );
		this.filter = filter;
		this.parseDelimiter = parseDelimiter;
		this.displayDelimiter = displayDelimiter;
		this.retainEmptyStrings = retainEmptyStrings;
		if ( displayDelimiter == null ) { this.displayDelimiter = " "; }
		setLayout( new BorderLayout( ) );
		area = new JTextArea( 4 , 1 );
		area.addFocusListener( this );
		final InputMap input = area.getInputMap( );
		final KeyStroke enter = KeyStroke.getKeyStroke( "ENTER" );
		final KeyStroke shiftEnter = KeyStroke.getKeyStroke( "shift ENTER" );
		// Shift+Enter maps to the standard Swing action name for inserting a newline, while plain
		// Enter is rebound to the submit action below.
		input.put( shiftEnter , INSERT_BREAK );
		input.put( enter , TEXT_SUBMIT );
		final ActionMap actions = area.getActionMap( );
		actions.put( TEXT_SUBMIT , new AbstractAction( ) {
			private static final long serialVersionUID = -6245223022744980266L;

			@Override
			public void actionPerformed( final ActionEvent e ) {
				if ( ignoreEvents == true ) { return; }
				parseValue( );
			}
		} );
		area.setLineWrap( true );
		area.setWrapStyleWord( true );
		origcolor = area.getBackground( );
		setValue( initialValue , false );
		final JScrollPane pane = new JScrollPane( );
		pane.setViewportView( area );
		add( pane , BorderLayout.CENTER );
		area.addFocusListener( this );
	}

	private void setValue( final String[] val , final boolean fire ) {
		final String[] pVal = values;
		final ArrayList<String> tmp = new ArrayList<String>( );
		ignoreEvents = true;
		final StringBuilder b = new StringBuilder( );
		int count = 0;
		for ( String s : val ) {
			s = cleanse( s );
			// Example: parseDelimiter "," and text "a,,b," give "a", "", "b", ""; without
			// retainEmptyStrings this stores {"a", "b"} and shows "a b" with the default display
			// delimiter.
			if ( !s.equals( "" ) || retainEmptyStrings ) {
				if ( count > 0 ) {
					b.append( displayDelimiter );
				}
				tmp.add( s );
				b.append( s );
				count++;
			}
		}
		values = new String[ tmp.size( ) ];
		tmp.toArray( values );
		// Rewriting the area means that after a submit it shows the cleaned values, not the raw
		// input.
		area.setText( b.toString( ) );
		ignoreEvents = false;
		if ( fire && !Arrays.equals( values , pVal ) ) {
			fireActionEvents( );
			flash( Color.GREEN );
		}
	}

	private String cleanse( final String val ) {
		if ( filter == null ) { return val; }
		return val.replaceAll( filter , "" );
	}

	private void parseValue( ) {
		setValue( parseStringArray( area.getText( ) , parseDelimiter ) , true );
	}

	public static String[] parseStringArray( final String val , final String delimiterRegex ) {
		if ( val == null ) { return new String[ 0 ]; }
		if ( delimiterRegex == null ) { return new String[] { val }; }
		// A limit of -1 keeps trailing empty strings that split would otherwise drop.
		return val.split( delimiterRegex , -1 );
	}

	synchronized void color( final Color color ) {
		area.setBackground( color );

	}

	private void flash( final Color color ) {
		color( color );
		flashThread( new Runnable( ) {
			@Override
			public void run( ) {
				color( origcolor );
			}
		} , 33 );
	}

	@Override
	public String[] getValue( ) {
		// A clone is returned so callers cannot alter the stored array.
		return values.clone( );
	}

	@Override
	public void setValue( final String[] val ) {
		setValue( val , false );
	}

	@Override
	public void setToolTipTextToSubComponents( final String text ) {
		area.setToolTipText( text );
	}

	@Override
	public void setSubComponentsEnabled( final boolean en ) {
		area.setEnabled( en );

	}

	@Override
	public void focusGained( final FocusEvent e ) {}

	@Override
	public void focusLost( final FocusEvent e ) {
		if ( ignoreEvents == true ) { return; }
		parseValue( );
	}

	@Override
	public boolean shouldGrowHeight( ) {
		return true;
	}

	@Override
	public String getValueString( ) {
		// Returns the raw area text, which may hold edits not yet parsed.
		return area.getText( );
	}

}
