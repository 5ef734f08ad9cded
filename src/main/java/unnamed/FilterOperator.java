package unnamed;

/**
 * How the value of a filter condition is compared with the text searched for.
 */
public enum FilterOperator {
	CONTAINS,
	EQUALS,
	STARTS_WITH,
	ENDS_WITH;

	/**
	 * @return whether the value passes, the texts being compared as they are given
	 */
	boolean test(String value, String text) {
		switch (this) {
			case EQUALS:
				return value.equals(text);
			case STARTS_WITH:
				return value.startsWith(text);
			case ENDS_WITH:
				return value.endsWith(text);
			default:
				return value.contains(text);
		}
	}
}
