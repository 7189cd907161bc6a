/*
 * Shows each Placeable2D cell in a list as its name with properties, and hands every other value
 * to the default label rendering unchanged.
 */
package owg.util.editor2d;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import owg.util.editor2d.entity.Placeable2D;

/**
 * Shows a {@link Placeable2D} in a list by its name and properties.
 */
public class Placeable2DCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;
	
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Only the displayed value is swapped, so selection and focus colours still come from the
		// superclass.
		return super.getListCellRendererComponent(list, value instanceof Placeable2D ? ((Placeable2D) value).getNameWithProperties() : value, index, isSelected, cellHasFocus);
	}
}
