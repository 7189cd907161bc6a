/*
 * A combo-box editor that lets the user pick one String from a fixed list, optionally with an
 * extra "null" entry. The constructor and the public setter both go through the private setValue,
 * which keeps the field value and the box selection in step. A user selection reaches
 * actionPerformed, then parseValue, then setValue with firing on; only a real change notifies
 * listeners and flashes the box green. ignoreEvents stops the box's own events from looping back
 * while the selection is set from code.
 */
package owg.util.awt;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * A ComboBox that lets users choose a String from a constant list of possible strings.
 */
public class StringConstantEditor extends TypeEditor<String> implements ActionListener {
	
	static final long serialVersionUID = 2704835030524222876L;
	
	JComboBox<String> box;
	
	String value;
	boolean ignoreEvents = false;
	boolean nullAllowed;
	
	Color origcolor;
	
	/**
	 * @param initialValue
	 * @param constants
	 * @param addNull whether to allow null selections by automatically adding "null" as a possibility
	 */
	public StringConstantEditor(String initialValue, String[] constants, boolean addNull) {
		super(String.class);
		String val = null;
		// Finds the constant equal to initialValue; with no match val stays null, so a null or
		// unknown initial value falls back below.
		for (String s: constants) if (s.equals(initialValue)) val = s;
		box = new JComboBox<String>(constants);
		nullAllowed = addNull;
		if (addNull) {
			String nul = "null";
			box.addItem(nul);
			if (val == null) val = nul;
		}
		else {
			// Without the null entry, an unmatched initial value selects the first constant, so
			// constants must be non-empty here.
			if (val == null) val = constants[0];
		}
		origcolor = box.getBackground();
		setValue(val, false);
		add(box);
		box.addActionListener(this);
	}
	
	private void setValue(String val, boolean fire) {
		if (val == null) {
			if (!nullAllowed) throw new IllegalArgumentException("This string cannot be null");
			val = "null";
		}
		String pVal = value;
		ignoreEvents = true;
		// Swaps val for the box's own item instance so the selection matches by identity as well
		// as by equality.
		for (int i = 0; i < box.getItemCount(); i++) if (box.getItemAt(i).equals(val)) val = box.getItemAt(i);
		box.setSelectedItem(val);
		// setSelectedItem leaves the selection unchanged for a value not in the list, so a
		// mismatch means val was unknown: it becomes "null" if allowed, else the previous value.
		if (!box.getSelectedItem().equals(val)) {
			if (nullAllowed) val = "null";
			else val = pVal;
			box.setSelectedItem(val);
		}
		value = val;
		ignoreEvents = false;
		// Listeners and the green flash only follow a change of value; the constructor and the
		// public setter pass fire=false.
		if (fire && (pVal == null && value != null || !pVal.equals(value))) {
			fireActionEvents();
			flash(Color.GREEN);
		}
	}

	/// implements ActionListener
	@Override
	public void actionPerformed(ActionEvent e) {
		if (ignoreEvents) return;
		parseValue();
	}
	
	private void parseValue() {
		try {
			// With no selection the index is -1 and getItemAt gives null, which setValue rejects
			// when null is not allowed.
			setValue(box.getItemAt(box.getSelectedIndex()), true);
		}
		catch (IllegalArgumentException e) {
			flash(Color.RED);
			// After a rejected selection, the flash goes red and the first item is restored
			// without notifying listeners.
			setValue(box.getItemAt(0), false);
		}
	}

	synchronized void color(Color color) {
		box.setBackground(color);
	}
	private void flash(Color color) {
		color(color);
		flashThread(new Runnable() {
			@Override
			public void run() {
				color(origcolor);
			}
		}, 33);
	}

	/// overrides TypeEditor
	@Override
	public String getValue() {
		// Maps the "null" entry back to a real null, so a constant spelled "null" also reads as
		// null.
		if (value.equals("null")) return null;
		else return value;
	}
	
	@Override
	public void setValue(String val) {
		setValue(val, false);
	}
	
	public int getSelectedIndex() {
		return box.getSelectedIndex();
	}
	
	@Override
	public void setToolTipTextToSubComponents(String text) {
		box.setToolTipText(text);
	}
	
	@Override
	public void setSubComponentsEnabled(boolean en) {
		box.setEnabled(en);
	}
	
	public int getNumValues() {
		return box.getItemCount();
	}
	
	@Override
	public boolean shouldGrowHeight() {
		return true;
	}
	
}
