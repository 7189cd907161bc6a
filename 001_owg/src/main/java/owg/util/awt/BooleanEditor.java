/*
 * Edits one boolean through a single check box. Clicks reach actionPerformed, which reads the box
 * and stores its state through the private setValue; that path fires the action events and flashes
 * the box green only when the state actually changed, while the public setValue updates quietly.
 */
package owg.util.awt;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

@SuppressWarnings( "serial" )
public class BooleanEditor extends TypeEditor<Boolean> implements
		ActionListener {

	static final long serialVersionUID = 2704835030524222876L;

	JCheckBox			box;
	boolean				value;
	boolean				ignoreEvents = false;
	Color				origcolor;

	public BooleanEditor( final boolean initialValue ) {
		super( Boolean.class );
		box = new JCheckBox( );
		origcolor = box.getBackground( );
		setValue( initialValue, false );
		add( box );
		box.addActionListener( this );
	}

	/**
	 * Stores the value and mirrors it into the box; events fire only when fire is set and the
	 * value differs, so reselecting the same state does nothing.
	 */
	private void setValue( final boolean val, final boolean fire ) {
		final boolean pVal = value;
		value = val;
		// Guard makes actionPerformed skip whatever the box raises during this programmatic
		// change.
		ignoreEvents = true;
		box.setSelected( value );
		ignoreEvents = false;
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
			setValue( box.isSelected( ), true );
		} catch ( final NumberFormatException e ) {
			flash( Color.RED );
			setValue( value );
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
	public Boolean getValue( ) {
		return value;
	}

	@Override
	public void setValue( final Boolean val ) {
		setValue( val, false );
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
