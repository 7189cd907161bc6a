/*
 * Edits a four-float color with four formatted fields, in red, green, blue, alpha order, plus a
 * button that shows the color as hex and opens a color chooser. The editor owns a mutable working
 * copy: a committed field edit writes one component into it through propertyChange, a chooser pick
 * replaces it whole, and both then fire the action events. setValue rewrites every field and the
 * button under the ignoreEvents guard so its own updates are not read back as user edits.
 */
package owg.util.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import owg.util.Calc;
import owg.util.opengl.ColorF;

@SuppressWarnings( "serial" )
public class ColorFEditor extends TypeEditor<ColorF> implements
		PropertyChangeListener {

	private static final long serialVersionUID = 6397264945464102338L;
	private final JFormattedTextField[] fields = new JFormattedTextField[ 4 ];
	private final JButton button;
	private ColorF.ColorFMutable color;
	private final Color origcolor;
	private boolean ignoreEvents;

	@SuppressWarnings( "unchecked" )
	public ColorFEditor( final ColorF initialValue ) {
		// The editor's type is the runtime class of the initial value, so a mutable initial color
		// makes ColorFMutable the type that cast checks.
		super( ( Class<ColorF> ) initialValue.getClass( ) );
		setLayout( new GridBagLayout( ) );
		final GridBagConstraints c = new GridBagConstraints( );
		c.gridx = 0;
		c.weightx = 0.2d;
		c.fill = GridBagConstraints.HORIZONTAL;

		{
			color = initialValue.getMutableCopy( );
			ignoreEvents = true;
			final DefaultFormatter formatter = new DefaultFormatter( );
			formatter.setValueClass( Float.class );
			formatter.setOverwriteMode( false );
			final DefaultFormatterFactory factory = new DefaultFormatterFactory( formatter );
			for ( int i = 0; i < 4; i++ ) {
				fields[ i ] = new JFormattedTextField( );
				fields[ i ].setFormatterFactory( factory );
				fields[ i ].setColumns( 4 );
				fields[ i ].setValue( Float.valueOf( initialValue.getFloat( )[ i ] ) );
				add( fields[ i ], c );
				c.gridx++;
				fields[ i ].addPropertyChangeListener( "value", this );
				final int j = i;
				fields[ i ].addFocusListener( new FocusListener( ) {
					@Override
					public void focusLost( final FocusEvent e ) {
						try {
							// Leaving a field commits its text; if it does not parse as a Float,
							// re-setting the current value restores the last valid text.
							fields[ j ].commitEdit( );
						} catch ( final ParseException e1 ) {
							fields[ j ].setValue( fields[ j ].getValue( ) );
						}
					}

					@Override
					public void focusGained( final FocusEvent e ) {}
				} );
			}
			origcolor = fields[ 0 ].getBackground( );
		}
		{
			button = new JButton( "" );
			button.setMinimumSize( new Dimension( 0, 0 ) );
			button.setMargin( new Insets( 1, 1, 1, 1 ) );
			button.addActionListener( event -> {
				final Color picked = JColorChooser.showDialog(
						SwingUtilities.getWindowAncestor( this ) ,
						"ColorF Editor" ,
						new Color( color.getARGB( ) , true ) );
				// A cancelled chooser returns null and changes nothing.
				if ( picked != null ) {
					setValue( new ColorF( picked.getRGB( ) , true ) );
					fireActionEvents( );
				}
			} );
			c.gridx++;
			add( button , c );
		}
		ignoreEvents = false;
		setValue( initialValue );
	}

	@Override
	public void propertyChange( final PropertyChangeEvent evt ) {
		// Skips events raised by setValue and events whose old and new values are equal, including
		// both null.
		if ( ignoreEvents == true ||
				( evt.getOldValue( ) == null ? evt.getNewValue( ) == null
						: evt.getOldValue( ).equals( evt.getNewValue( ) ) ) ) { return; }
		final Object src = evt.getSource( );
		for ( int i = 0; i < 4; i++ )
		{
			if ( src == fields[ i ] )
			{
				// The index of the field that fired is the component written, e.g. the third field
				// writes color.c[2], blue.
				color.c[ i ] = ( (Float) evt.getNewValue( ) ).floatValue( );
				break;
			}
		}
		setValue( getValue( ) );
		fireActionEvents( );
		flash( Color.GREEN );
	}

	synchronized void color( final Color color )
	{
		for ( final JComponent field : fields )
		{
			field.setBackground( color );
		}
		button.setBackground( color );
	}

	private void flash( final Color color )
	{
		color( color );
		flashThread( new Runnable( ) {
			@Override
			public void run( )
			{
				color( origcolor );
				// color() also painted the button, so the button gets back the current color
				// instead of the saved background.
				button.setBackground( getValue( ).asColor( ) );
			}
		} , 50 );
	}

	@Override
	public ColorF getValue( )
	{
		return new ColorF( color );
	}

	@Override
	public void setValue( final ColorF val )
	{
		ignoreEvents = true;
		color.set( val );
		final float[] f = val.getFloat( );
		for ( int i = 0; i < 4; i++ )
		{
			// The caret position is read before the text is replaced, then set again through
			// Calc.limit with bounds 0 and text length plus one.
			final int ppos = fields[i].getCaretPosition();
			fields[ i ].setValue( Float.valueOf( f[i] ) );
			fields[i].setText(String.valueOf(f[i]));
			fields[i].setCaretPosition(Calc.limit(ppos, 0, fields[i].getText().length()+1));
		}
		// Label is "#RRGGBBAA" in hex, e.g. red 255, green 128, blue 0, alpha 255 gives
		// "#FF8000FF".
		final Color c = val.asColor( );
		final StringBuilder sb = new StringBuilder( );
		sb.append( String.format( "#%02X" , c.getRed( ) ) );
		sb.append( String.format( "%02X" , c.getGreen( ) ) );
		sb.append( String.format( "%02X" , c.getBlue( ) ) );
		sb.append( String.format( "%02X" , c.getAlpha( ) ) );
		final String s = sb.toString( );
		button.setBackground( c );
		// Text turns white when HSB brightness, the largest of red, green and blue over 255, is
		// under 0.5: (100, 50, 0) gives 0.39 and white, (0, 0, 128) gives 0.502 and black.
		button.setForeground(
				Color.RGBtoHSB( c.getRed( ) , c.getGreen( ) , c.getBlue( ) ,
						null )[ 2 ] < 0.5 ? Color.WHITE : Color.BLACK );
		button.setText( s );
		ignoreEvents = false;
	}

	private static final String[] FIELD_NAMES = new String[] { "(Red)" ,
			"(Green)" , "(Blue)" , "(Alpha)" };

	@Override
	public void setToolTipTextToSubComponents( String text )
	{
		text = ( text == null ? "" : " " + text );
		for ( int i = 0; i < 4; i++ )
		{
			fields[ i ].setToolTipText( FIELD_NAMES[ i ] + text );
		}
		button.setToolTipText( text );
	}

	@Override
	public void setSubComponentsEnabled( final boolean en )
	{
		for ( final JComponent field : fields )
		{
			field.setEnabled( en );
		}
		button.setEnabled( en );
	}


	@Override
	public ColorF cast( final Object object ) {
		final ColorF c = (ColorF)object;
		// When the editor's type is any type ColorFMutable can be assigned to, the object is
		// copied into a new mutable color; otherwise it is returned as is.
		if ( super.type.isAssignableFrom( ColorF.ColorFMutable.class ) ) { return new ColorF.ColorFMutable( c ); }
		return c;
	}

}
