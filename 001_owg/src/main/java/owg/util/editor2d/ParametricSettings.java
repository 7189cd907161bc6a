package owg.util.editor2d;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import owg.shallowserializer.Boxed;
import owg.util.awt.TypeEditor;
import owg.util.data.KryoInstance;
import owg.util.data.ReferenceSet;
import owg.util.data.Referencer;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyUtil;

/**
 * <p>
 * The base class for room settings whose UI is built automatically from a list of {@link Property properties}. This
 * contrasts with {@link AdditionalSettings}, which requires you to construct the UI on your own.
 * 
 * <p>
 * The properties are collected with {@link PropertyUtil#getProperties(Object)}. Each property may be annotated with
 * {@link Tab} to place it in a specific tab of the settings UI.
 * 
 * @see TypeEditor
 * @see ReferenceSet
 */
public abstract class ParametricSettings implements AdditionalSettings {
	
	/**
	 * A serializer for {@link ParametricSettings} objects that writes each property's name followed by its value, and
	 * on reading assigns the stored values to the properties of a new instance with matching names.
	 * 
	 * <p>
	 * This serializer requires that the objects it reads have a no-args constructor, since a new instance is created
	 * with {@code Class.newInstance()}; a {@link KryoException} is thrown if this fails.
	 * 
	 * @param <S>
	 *            The class of the settings that will be serialized using this serializer
	 */
	public static class ParametricSettingsSerializer<S extends ParametricSettings> extends Serializer<S> {
		
		@Override
		public void write(Kryo kryo, Output output, S object) {
			// The stream holds a count, then each property's name and its value with class; read()
			// consumes them in exactly this order.
			Property<?>[] props = object.getProperties();
			output.writeInt(props.length);
			for (int i = 0; i < props.length; i++) {
				output.writeString(PropertyUtil.nameOf(props[i], object));
				kryo.writeClassAndObject(output, props[i].get());
			}
		}
		
		@SuppressWarnings({
			"unchecked",
			"rawtypes"
		})
		@Override
		public S read(Kryo kryo, Input input, Class<S> type) {
			S settings;
			try {
				// The settings class needs an accessible no-args constructor; any failure here is
				// rethrown as a KryoException.
				settings = type.newInstance();
			} catch (Exception e) {
				throw new KryoException("Could not create an instance of " + type, e);
			}
			Property<?>[] props = settings.getProperties();
			// Names come from the freshly built instance, so a stored value finds its property by
			// name rather than by position. If two properties share a name, the later one wins.
			HashMap<String, Property<?>> propMap = new HashMap<>();
			for (int i = 0; i < props.length; i++) {
				propMap.put(PropertyUtil.nameOf(props[i], settings), props[i]);
			}
			int readProps = input.readInt();
			for (int i = 0; i < readProps; i++) {
				String propName = input.readString();
				// A null value is written as a null class with no object data after it, so
				// readObject must be skipped in that case to stay aligned with the stream.
				Registration valueReg = kryo.readClass(input);
				Class<?> valueClass = valueReg == null ? null : valueReg.getType();
				Object valueObject = valueReg == null ? null : kryo.readObject(input, valueClass);
				// The value has already been consumed before the name is checked, so an unknown or
				// mismatched property is skipped without corrupting the rest of the stream.
				Property<?> prop = propMap.get(propName);
				if (prop == null) {
					System.err.println("Warning: " + settings + " does not have a property with the name \"" + propName + "\"");
				} else {
					if (valueClass != null && valueClass.isPrimitive()) {
						// A primitive class is never assignable to its wrapper, so an int value is
						// boxed to Integer before it is checked against the property type.
						valueClass = Boxed.getBoxedType(valueClass);
					}
					// A null value bypasses the type check and is assigned as is.
					if (valueClass != null && !prop.getType().isAssignableFrom(valueClass)) {
						System.err.println("Warning: " + settings + "." + propName
								+ " cannot have a value with the type " + valueClass + " (expected: " + prop.getType()
								+ ")");
					} else {
						setProp(prop, valueObject);
					}
				}
			}
			return settings;
		}
		
		@SuppressWarnings("unchecked")
		private <X> void setProp(Property<X> prop, Object valueObject) {
			prop.set(prop.cast(valueObject));
		}
	}
	
	/**
	 * An annotation used to group properties into tabs in the UI of {@link ParametricSettings}
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Tab {
		
		/**
		 * The name of the tab the annotated property is placed in
		 */
		public String value();
	}
	
	/**
	 * Called by the 2D editor to initialize the settings. Does nothing by default.
	 */
	@Override
	public void initialize(Editor2D editor) {
		
	}
	
	/**
	 * These are caches built on first use and kept out of the serialized state; the serializer
	 * writes the properties itself.
	 */
	private transient Property<?>[] properties;
	private transient ReferenceSet refs;
	
	/**
	 * Gets an array of all the relevant properties for this class. By default these will be an array of
	 * {@link Property} objects collected using {@link PropertyUtil#getProperties(Object)}.
	 * 
	 * <p>
	 * 
	 * @return A list of properties that represent configurable parameters in these settings
	 */
	protected Property<?>[] getProperties() {
		if (properties == null) {
			properties = PropertyUtil.getProperties(this);
		}
		return properties;
	}
	
	/**
	 * A 2D editor uses this method to find a list of UI elements to display in its room settings.
	 * 
	 * <p>
	 * This implementation of {@link AdditionalSettings#getUIs(Editor2D)} uses the {@link #getProperties} method to
	 * construct one panel per tab for all the given properties. Each property's tab is given by its {@link Tab}
	 * annotation; properties without one go into the tab named by {@link #getDefaultTabName()}.
	 */
	@Override
	public JPanel[] getUIs(Editor2D editor) {
		// This fills the properties field, which the loop below reads directly.
		getProperties();
		// Insertion order keeps tabs in order of first appearance, so panel order follows property
		// order.
		LinkedHashMap<String, ArrayList<Property<?>>> tabs = new LinkedHashMap<>();
		for (int i = 0; i < properties.length; i++) {
			Property<?> prop = properties[i];
			Tab t = PropertyUtil.getAnnotation(prop, this, Tab.class);
			String tabName;
			if (t == null) {
				tabName = getDefaultTabName();
			} else {
				tabName = t.value();
			}
			ArrayList<Property<?>> list = tabs.get(tabName);
			if (list == null) {
				list = new ArrayList<>();
				tabs.put(tabName, list);
			}
			list.add(prop);
		}
		
		JPanel[] tabPanels = new JPanel[tabs.size()];
		int j = 0;
		for (Map.Entry<String, ArrayList<Property<?>>> e : tabs.entrySet()) {
			ArrayList<Property<?>> propList = e.getValue();
			JPanel p = new JPanel();
			p.setName(e.getKey());
			p.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weighty = 0;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.gridx = 0;
			c.gridwidth = 4;
			c.weightx = 0;
			c.fill = GridBagConstraints.BOTH;
			boolean anyStretch = false;
			
			// Use components that expand reasonably
			c.fill = GridBagConstraints.HORIZONTAL;
			for (int i = 0; i < propList.size(); i++) {
				Property<?> prop = propList.get(i);
				@SuppressWarnings("unchecked")
				Property<Object> prop2 = (Property<Object>) prop;
				String name = PropertyUtil.nameOf(prop2, this);
				// A property with a null type gets no row, and gridy does not advance for it.
				if (prop.getType() != null) {
					// List and array editors get vertical weight so they take the spare height;
					// other rows stay at their preferred height.
					boolean stretch = ArrayList.class.isAssignableFrom(prop.getType()) || prop.getType().isArray();
					if (stretch) {
						c.weighty = 1;
						anyStretch = true;
					} else {
						c.weighty = 0;
					}
					c.gridx = 0;
					c.gridwidth = 1;
					c.weightx = 0;
					
					JLabel l;
					// The label sits in column 0 with no horizontal weight, and the editor spans
					// columns 1 to 3 and takes the extra width.
					p.add(l = new JLabel(prop.getType().getSimpleName() + " " + name), c);
					c.gridx = 1;
					c.gridwidth = 3;
					c.weightx = 1;
					TypeEditor<?> ed = ObjectParamsPane.getEditor(prop2, this);
					
					l.setToolTipText(ed.getToolTipText());
					ed.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							// The change is queued on the editor rather than applied in the event
							// handler. ed.getValue() is read when the task runs, not when the
							// event fired.
							editor.enqueue(new Runnable() {
								
								@Override
								public void run() {
									Object val = ed.getValue();
									set(prop, val);
								}
								
								private <X> void set(Property<X> prop, Object val) {
									prop.set(prop.cast(val));
								}
								
							});
						}
					});
					p.add(ed, c);
					c.gridy++;
				}
			}
			// Pad the remaining space so the rows stay at the top when nothing stretches vertically
			if (!anyStretch) {
				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0;
				// This filler row takes all the vertical weight, pushing the property rows to the
				// top.
				c.weighty = 1;
				Dimension min = new Dimension(0, 0);
				Dimension max = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
				Box.Filler filler;
				p.add(filler = new Box.Filler(min, min, max), c);
				c.gridy++;
			}
			tabPanels[j] = p;
			j++;
		}
		
		return tabPanels;
	}
	
	/**
	 * @return A manager for building entity reference sets, created on first use
	 */
	protected Referencer refs() {
		if (refs == null) {
			refs = new ReferenceSet();
		}
		return refs;
	}
	
	/**
	 * Gets the default tab name for properties that do not have a specified tab name.
	 * 
	 * <p>
	 * 
	 * @return The default tab name, "Room Settings"
	 */
	private String getDefaultTabName() {
		return "Room Settings";
	}
	
	@Override
	public Serializer<? extends AdditionalSettings> getSerializer(KryoInstance.Version version) {
		// Only version 2 and later streams use the name and value format.
		if (version.id >= 2) {
			return new ParametricSettingsSerializer<>();
		} else {
			return null;
		}
	}
	
}
