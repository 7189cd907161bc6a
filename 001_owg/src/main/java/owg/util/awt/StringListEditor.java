/*
 * A multi-line text-area editor for a list of Strings. Enter or focus loss parses the text into
 * elements, and setValue cleans each element with the filter regex, drops empty ones unless they
 * are retained, and writes the list back joined by the display delimiter. The rebuilt list is
 * stored as the value, and listeners are told only when it differs from the previous list.
 * Shift+Enter inserts a line break, because plain Enter is taken for submitting.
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

/**
 * A text area for editing a list of Strings.
 */
public class StringListEditor extends TypeEditor<ArrayList<String>> implements FocusListener {
	
	static final long serialVersionUID = 2704835030524222876L;
	
	JTextArea area;
	
	ArrayList<String> values;
	
	boolean ignoreEvents = false;
	
	Color origcolor;
	
	String filter, parseDelimiter, displayDelimiter;
	boolean retainEmptyStrings;
	
	/**
	 * 
	 * @param initialValue
	 * @param filter a regex used to remove character from displayed Strings, or null for no filter
	 * @param parseDelimiter a regex specifying text separating list elements
	 * @param displayDelimiter Text used to separate values
	 * @param retainEmptyStrings whether or not to keep Strings of zero (after filtering) length
	 */
	@SuppressWarnings("unchecked")
	public StringListEditor(ArrayList<String> initialValue, String filter, String parseDelimiter,
			String displayDelimiter, boolean retainEmptyStrings) {
		super((Class<ArrayList<String>>) (Class<?>) initialValue.getClass());
		this.filter = filter;
		this.parseDelimiter = parseDelimiter;
		this.displayDelimiter = displayDelimiter;
		this.retainEmptyStrings = retainEmptyStrings;
		// A null display delimiter falls back to a single space.
		if (displayDelimiter == null) this.displayDelimiter = " ";
		setLayout(new BorderLayout());
		area = new JTextArea(4, 1);
		area.addFocusListener(this);
		InputMap input = area.getInputMap();
		KeyStroke enter = KeyStroke.getKeyStroke("ENTER"),
				  shiftEnter = KeyStroke.getKeyStroke("shift ENTER");
		// Shift+Enter takes over the newline action, since Enter is remapped to submit in the next
		// step.
		input.put(shiftEnter, "insert-break");
		input.put(enter, "text-submit");
		ActionMap actions = area.getActionMap();
		actions.put("text-submit", new AbstractAction() { private static final long serialVersionUID = -6245223022744980266L;
			public void actionPerformed(ActionEvent e) {
				if (ignoreEvents) return;
				parseValue();
			}
		});
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		origcolor = area.getBackground();
		// The initial list goes through the same cleaning as user input, but without notifying
		// listeners.
		setValue(initialValue, false);
		JScrollPane pane = new JScrollPane();
		pane.setViewportView(area);
		add(pane, BorderLayout.CENTER);
		
		area.addFocusListener(this);
	}
	
	private void setValue(ArrayList<String> val, boolean fire) {
		ArrayList<String> pVal = values;
		// A new list is built on every call, so the list returned by getValue never shares
		// identity with the argument.
		values = new ArrayList<String>();
		ignoreEvents = true;
		StringBuilder b = new StringBuilder();
		int count = 0;
		// Example: ["a b", "", "c"] with filter " " and display delimiter ", ", empty strings not
		// retained: "a b" becomes "ab", "" is skipped, and the text is "ab, c" with values [ab,
		// c].
		for (String s: val) {
			s = cleanse(s);
			if (s.equals("") && !retainEmptyStrings) continue;
			// The delimiter goes before every element except the first, so count counts only the
			// kept elements.
			if (count > 0) b.append(displayDelimiter);
			values.add(s);
			b.append(s);
			count++;
		}
		area.setText(b.toString());
		ignoreEvents = false;
		// Compares by element equality with the previous list, so resubmitting the same text does
		// not notify anyone.
		if (fire && !values.equals(pVal)) {
			fireActionEvents();
			flash(Color.GREEN);
		}
	}
	
	private String cleanse(String val) {
		if (filter == null) return val;
		// Every match of the filter regex is removed, not just the first.
		return val.replaceAll(filter, "");
	}
	
	private void parseValue() {
		setValue(parseList(area.getText(), parseDelimiter), true);
	}
	
	public static ArrayList<String> parseList(String val, String delimiterRegex) {
		ArrayList<String> newValues = new ArrayList<String>();
		// Null text yields an empty list; otherwise the splitting is left to
		// StringArrayEditor.parseStringArray.
		if (val != null) {
			String[] vals = StringArrayEditor.parseStringArray(val, delimiterRegex);
			newValues.addAll(Arrays.asList(vals));
		}
		return newValues;
	}

	synchronized void color(Color color) {
		area.setBackground(color);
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
	public ArrayList<String> getValue() {
		return values;
	}
	
	@Override
	public void setValue(ArrayList<String> val) {
		setValue(val, false);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// IMPLEMENT STUFF ///////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/// overrides
	@Override
	public void setToolTipTextToSubComponents(String text) {
		area.setToolTipText(text);
	}
	
	/// overrides
	@Override
	public void setSubComponentsEnabled(boolean en) {
		area.setEnabled(en);
	}

	@Override
	public void focusGained(FocusEvent e) {}

	@Override
	public void focusLost(FocusEvent e) {
		if (ignoreEvents) return;
		parseValue();
	}

	@Override
	public String getValueString() {
		// Returns the raw text, which can hold edits not yet parsed, unlike getValue.
		return area.getText();
	}
	
}
