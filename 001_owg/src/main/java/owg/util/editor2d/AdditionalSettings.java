package owg.util.editor2d;

import javax.swing.JPanel;

import com.esotericsoftware.kryo.Serializer;

import owg.util.data.KryoInstance;

/**
 * Room settings that the editor keeps beside the map, saves before the map's operations and shows as extra tabs.
 * Implementations need a public no-arg constructor, since the editor creates them with {@code newInstance()}.
 */
public interface AdditionalSettings {
	/** Called when the settings have been created or loaded for the given editor. */
	public void initialize(Editor2D editor);
	
	/** The panels to show as tabs in the editor window; each panel's name is its tab title. */
	public JPanel[] getUIs(Editor2D editor);
	
	/** The serializer for the given Kryo version, or null to use the default one. */
	public Serializer<? extends AdditionalSettings> getSerializer(KryoInstance.Version version);
}
