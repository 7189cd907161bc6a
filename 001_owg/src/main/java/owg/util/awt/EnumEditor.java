/*
 * Edits one enum constant through a combo box listing every constant of the type. Selections reach
 * actionPerformed and are stored through the private setValue, which fires the action events and
 * flashes green only on a real change; the public setValue updates quietly.
 */
package owg.util.awt;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

@SuppressWarnings( "serial" )
public class EnumEditor<T extends Enum<T>> extends TypeEditor<T> implements
		ActionListener {

	static final long serialVersionUID = 2704835030524222876L;

	JComboBox<T>		box;
	T					value;
	boolean				ignoreEvents = false;
	Color				origcolor;

	public EnumEditor( final T initialValue ) {
		// getDeclaringClass gives the enum type even for a constant with its own body, whose
		// getClass would be an anonymous subclass.
		this( initialValue.getDeclaringClass( ) , initialValue );
	}

	public EnumEditor( final Class<T> type , final T initialValue ) {
		super( type );
		box = new JComboBox<T>( type.getEnumConstants( ) );
		origcolor = box.getBackground( );
		doNotFireEvents = true;
		setValue( initialValue );
		doNotFireEvents = false;
		add( box );
		box.addActionListener( this );
	}

	private void setValue( final T val , final boolean fire ) {
		if ( val == null )
		{
			throw new IllegalArgumentException( "This enum cannot be null" );
		}
		final T pVal = value;
		value = val;
		ignoreEvents = true;
		box.setSelectedItem( val );
		ignoreEvents = false;
		// Identity comparison is enough because each enum constant is a single instance.
		if ( fire && pVal != value ) {
			fireActionEvents( );
			flash( Color.GREEN );
		}
	}

	@Override
	public void actionPerformed( final ActionEvent e ) {
		if ( ignoreEvents == true ) { return; }
		parseValue( );
	}

	private void parseValue( ) {
		try {
			// With nothing selected the index is -1, getItemAt returns null and setValue throws;
			// the catch then flashes red and falls back to the first constant.
			setValue( box.getItemAt( box.getSelectedIndex( ) ) , true );
		} catch ( final IllegalArgumentException e ) {
			flash( Color.RED );
			setValue( box.getItemAt( 0 ) );
		}
	}

	synchronized void color( final Color color ) {
		box.setBackground( color );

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
	public T getValue( ) {
		return value;
	}

	@Override
	public void setValue( final T val ) {
		setValue( val , false );
	}

	@Override
	public void setToolTipTextToSubComponents( final String text ) {
		box.setToolTipText( text );
	}

	@Override
	public void setSubComponentsEnabled( final boolean en ) {
		box.setEnabled( en );

	}
}
