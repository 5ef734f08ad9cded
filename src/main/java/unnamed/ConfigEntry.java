package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The access settings of a project, from its install file: the identifiers (project names) it may
 * be opened under. A project that names none may be opened under any name.
 */
public class ConfigEntry {

	private final List<String> ids;

	public ConfigEntry(List<String> ids) {
		this.ids = ids == null ? new ArrayList<>() : new ArrayList<>(ids);
	}

	/** The identifiers the project may be opened under (empty: any). */
	public List<String> getIds() {
		return Collections.unmodifiableList(ids);
	}

	/** Whether the project may be opened under a name. */
	public boolean isAllowedFor(String name) {
		return ids.isEmpty() || ids.contains(name);
	}
}
