package unnamed;

import java.util.Locale;

/**
 * The kinds of rule statements a script node can be: a column of a sub-list, an assembly, or an import of
 * metadata.
 */
public enum EventType3 implements ResourceKey {
	SUBLIST_COLUMN,
	ASSEMBLY,
	ADD_META_IMPORT;

	/** The kind named {@code text} (ignoring case and surrounding blanks), or null. */
	public static EventType3 parse(String text) {
		if (text == null) {
			return null;
		}
		String name = text.trim().toUpperCase(Locale.ROOT);
		for (EventType3 type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	public int getKind() {
		return ordinal();
	}

	/** The identifier of the kind. */
	public String getId() {
		return name();
	}
}
