package unnamed;

import java.util.List;

/**
 * The words of a rule script's {@code instantiate} statements: {@link #ATTRIBUTE} (also
 * written {@link #ATTRIBUT}) declares a property, and the others set the settings of the
 * declared property to their argument.
 */
public enum PropertyFlag {
	UNDEFINED,
	ATTRIBUTE,
	ATTRIBUT,
	TYPE,
	ACCESS,
	VISIBILITY,
	EXPOSURE,
	MIN,
	MAX;

	/**
	 * Sets the setting of the property that this flag names to the first argument.
	 *
	 * @return false when the flag sets nothing, there is no argument or the property refused it
	 */
	public boolean apply(Property property, List<String> args) {
		if (property == null || args == null || args.isEmpty()) {
			return false;
		}
		String value = args.get(0);
		switch (this) {
			case TYPE:
				return property.setValueType(value);
			case ACCESS:
				return property.setAccess(value);
			case VISIBILITY:
				return property.setVisibility(value);
			case EXPOSURE:
				return property.setExposure(value);
			case MIN:
				property.setMinValue(value);
				return true;
			case MAX:
				property.setMaxValue(value);
				return true;
			default:
				return false;
		}
	}
}
