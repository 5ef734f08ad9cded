package unnamed;

/**
 * The check the values of a form entry must pass before they are stored: the value must fit the
 * entry's {@link PropertyType}.
 */
public final class ValueCheckPolicy {

	private final PropertyType type;

	private ValueCheckPolicy(PropertyType type) {
		this.type = type;
	}

	/** The check of the values of the type {@code type}; a null type lets every value pass. */
	public static ValueCheckPolicy of(PropertyType type) {
		return new ValueCheckPolicy(type);
	}

	/** The type the values are checked against. */
	public PropertyType getType() {
		return type;
	}

	/** Whether {@code value} may be stored. */
	public boolean accepts(Object value) {
		return type == null || type.accepts(value);
	}
}
