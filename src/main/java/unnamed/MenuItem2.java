package unnamed;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * An entry of the list of mouse setting presets: its name and the settings it applies.
 */
public class MenuItem2 {

	private final String name;
	private final Map<PropertyKey2, String> settings = new EnumMap<>(PropertyKey2.class);

	public MenuItem2(String name, Map<PropertyKey2, String> settings) {
		this.name = name != null ? name : "";
		if (settings != null) {
			this.settings.putAll(settings);
		}
	}

	public String getName() {
		return name;
	}

	/** The settings of the preset, by key. */
	public Map<PropertyKey2, String> getSettings() {
		return Collections.unmodifiableMap(settings);
	}

	@Override
	public String toString() {
		return name;
	}
}
