package unnamed;

/**
 * The key of a property that a rule shows: a property key with the type of its value and its caption;
 * {@link #ALL} stands for all the properties at once.
 */
public interface EntryKey extends PropertyKey3 {
	/** Stands for all the properties at once. */
	EntryKey ALL = Special.ALL;

	/** The type of the property's value. */
	default PropertyType getValueType() {
		return getType();
	}

	/** The caption of the property. */
	default Messages getLabel() {
		return new Messages(name());
	}

	/** The entry keys that are no property of their own. */
	enum Special implements EntryKey {
		ALL
	}
}
