package owg.util.editor2d.example;

import owg.util.data.property.Property;
import owg.util.editor2d.ParametricSettings;

/**
 * The room settings of {@link Editor2DExample}'s maps: one property, shown in the editor's "Room Settings" tab and
 * saved with the map.
 */
public class ExampleRoomSettings extends ParametricSettings {
	/**
	 * Found by reflection as a non-static Property field, so its field name is the name
	 * PropertyUtil.nameOf reports.
	 */
	public final Property<String> title = new Property<>(String.class, "untitled");
}
