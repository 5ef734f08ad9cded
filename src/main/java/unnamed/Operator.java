package unnamed;

/**
 * The operators of a rule: a value equals, contains or ends with another, or is in a list.
 */
public enum Operator {
	UNDEFINED,
	EQUALS,
	CONTAINS,
	ENDSWITH,
	IN,
	/** Negates the comparison that follows it. */
	NOT;

	/** The operator named {@code name} (in any case); {@link #UNDEFINED} for an unknown name. */
	public static Operator fromName(String name) {
		if (name != null) {
			for (Operator op : values()) {
				if (op.name().equalsIgnoreCase(name.trim())) {
					return op;
				}
			}
		}
		return UNDEFINED;
	}

	/** Same as {@link #fromName(String)}. */
	public static Operator parse(String text) {
		return fromName(text);
	}

	/** The operator as it is written in the rules. */
	public String getText() {
		return name();
	}
}
