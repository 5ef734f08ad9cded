package unnamed;

import java.util.Locale;

/**
 * The kinds of rule statements a script node can be: a column of a sub-list (the column), an assembly, or an
 * import of metadata (its name and its value). Each needs as many arguments as the rules read from its node.
 */
public enum EventType3 implements NodeFunction {
	SUBLIST_COLUMN(1),
	ASSEMBLY(0),
	ADD_META_IMPORT(2);

	private final int argumentCount;

	EventType3(int argumentCount) {
		this.argumentCount = argumentCount;
	}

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

	@Override
	public int getArgumentCount() {
		return argumentCount;
	}

	/** The identifier of the kind. */
	public String getId() {
		return name();
	}
}
