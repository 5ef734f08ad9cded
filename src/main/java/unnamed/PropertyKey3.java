package unnamed;

/**
 * The key of a property of an item or of a form entry. Keys are enum constants (such as
 * {@link AttributeKey} or {@link PropertyName}); a key knows the {@link PropertyType} of its value.
 * <p>
 * The constants declared here are the keys of item metadata that no other key set holds.
 */
public interface PropertyKey3 {

	/** The date of the version (modification) of an item. */
	PropertyKey3 VERSIONDATE = MetaKey.VERSIONDATE;
	/** The creation date of an item. */
	PropertyKey3 DATECREATION = MetaKey.DATECREATION;
	/** The kind of localisation of an item. */
	PropertyKey3 LOC_TYPE = MetaKey.LOC_TYPE;
	/** The source of the localisation of an item. */
	PropertyKey3 LOC_SOURCE = MetaKey.LOC_SOURCE;
	/** The name of the producer of an item. */
	PropertyKey3 PRODUCERNAME = MetaKey.PRODUCERNAME;
	/** Stands for all the properties at once. */
	PropertyKey3 ALL = MetaKey.ALL;

	/** The name of the key (the enum constant's name). */
	String name();

	/** The type of the values of this key (unknown, unless the key set says otherwise). */
	default PropertyType getType() {
		return PropertyType.UNKNOWN;
	}

	/** The type of the values of this key (see {@link #getType()}). */
	default PropertyType getValueType() {
		return getType();
	}

	/** The caption of the key. */
	default Messages getLabel() {
		return new Messages(name());
	}

	/** The caption of the key shown in forms. */
	default Messages getContainer() {
		return getLabel();
	}

	/** This key as a {@code type}, or null when it is not one. */
	default <T> T asType(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	/** Whether {@code text} names this key (case-insensitive). */
	default boolean matches(String text) {
		return text != null && name().equalsIgnoreCase(text.trim());
	}

	/** Sets the property named {@code name} of the item to the text {@code value}. */
	static void setProperty(Item2 item, String name, String value) {
		item.setValue(name, value, true);
	}

	/** The keys of item metadata declared by this interface. */
	enum MetaKey implements PropertyKey3 {
		VERSIONDATE(PropertyType.TIME),
		DATECREATION(PropertyType.TIME),
		LOC_TYPE(PropertyType.STRING),
		LOC_SOURCE(PropertyType.STRING),
		PRODUCERNAME(PropertyType.STRING),
		ALL(PropertyType.NONE);

		private final PropertyType type;

		MetaKey(PropertyType type) {
			this.type = type;
		}

		@Override
		public PropertyType getType() {
			return type;
		}
	}
}
