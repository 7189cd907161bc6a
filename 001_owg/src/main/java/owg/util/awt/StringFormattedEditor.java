/*
 * A text-field editor for values such as String or numbers, converted through Swing's
 * DefaultFormatter for the editor's type. Typed text becomes a value when the field commits, which
 * happens on focus loss as well as the field's own commit. A committed change raises a "value"
 * property change; propertyChange then notifies listeners and flashes the field green. setValue
 * raises ignoreEvents so values set from code don't notify anyone.
 */
package owg.util.awt;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import owg.util.Calc;

/**
 * <td>String, Double, Float, Long, Integer, Boolean</td>
 */
public class StringFormattedEditor<T> extends TypeEditor<T> implements PropertyChangeListener {
	
	private static final long serialVersionUID = -6827401714155368963L;
	
	private JFormattedTextField field;
	
	private boolean ignoreEvents;
	
	private Color origcolor;
	
	@SuppressWarnings("unchecked")
	public StringFormattedEditor(T initialValue) {
		this((Class<T>)initialValue.getClass(), initialValue);
	}
	
	public StringFormattedEditor(Class<T> type, T initialValue) {
		super(type);
		// A null initial value is replaced by the type's no-argument instance; a type without one
		// ends construction with a RuntimeException wrapping the reflection error.
		if (initialValue == null) {
			System.err.println("Warning: Initial value of type " + type + " was set to null, attempting to create a default instance");
			try {
				initialValue = type.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		ignoreEvents = false;
		field = new JFormattedTextField(initialValue);
		origcolor = field.getBackground();
		DefaultFormatter formatter = new DefaultFormatter();
		// DefaultFormatter builds values of this class from the typed text, so the type needs a
		// constructor taking a String, as Integer, Double and String have.
		formatter.setValueClass(type);
		// Insert mode: typed characters are added at the caret instead of replacing the next one.
		formatter.setOverwriteMode(false);
		field.setFormatterFactory(new DefaultFormatterFactory(formatter));
		field.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				try {
					field.commitEdit();
				} catch (ParseException e1) {
					// Text that does not parse is thrown away by re-setting the last valid value,
					// which restores its text.
					field.setValue(field.getValue());
				}
			}
			public void focusGained(FocusEvent e) {}
		});
		field.setColumns(8);
		field.setValue(initialValue);
		add(field);
		
		// Registered last, so setting the initial value above does not reach propertyChange.
		field.addPropertyChangeListener("value", this);
	}

	/// overrides TypeEditor
	@Override
	public T getValue() {
		return type.cast(field.getValue());
	}
	
	@Override
	public void setValue(T val) {
		ignoreEvents = true;
		// The caret position is saved first because setText moves the caret.
		int ppos = field.getCaretPosition();
		field.setValue(val);
		// setText writes the plain String form, so the displayed text matches val even where the
		// formatter would have left the old text.
		field.setText(String.valueOf(val));
		field.setCaretPosition(Calc.limit(ppos, 0, field.getText().length() + 1)); // keep the caret within the new text
		ignoreEvents = false;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// IMPLEMENT STUFF ///////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/// overrides
	@Override
	public void setToolTipTextToSubComponents(String text) {
		field.setToolTipText(text);
	}
	
	/// overrides
	@Override
	public void setSubComponentsEnabled(boolean en) {
		field.setEnabled(en);
	}
	
	/// implements PropertyChangeListener
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (ignoreEvents) return;
		// Notifies only when the value really differs, with null handled so that null to null is
		// not a change.
		if (evt.getOldValue() == null ? evt.getNewValue() != null : !evt.getOldValue().equals(evt.getNewValue())) {
			fireActionEvents();
			flash(Color.GREEN);
		}
	}
	
	synchronized void color(Color color) {
		field.setBackground(color);
	}
	private void flash(Color color) {
		color(color);
		flashThread(new Runnable() {
			@Override
			public void run() {
				color(origcolor);
			}
		}, 50);
	}

}
