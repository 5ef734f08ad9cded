package unnamed;

/**
 * One condition of a filter: the value an object has under a key, compared by an operator and a
 * matcher with the text searched for.
 */
public class FilterCondition {

	private final String key;
	private final FilterOperator operator;
	private final String text;
	private final FilterMatcher matcher;

	public FilterCondition(String key, FilterOperator operator, String text, FilterMatcher matcher) {
		this.key = key;
		this.operator = operator != null ? operator : FilterOperator.CONTAINS;
		this.text = text != null ? text : "";
		this.matcher = matcher != null ? matcher : FilterMatcher.IGNORE_CASE;
	}

	/**
	 * @return the operator named by the text (case ignored), CONTAINS for any other text
	 */
	public static FilterOperator parseOperator(String text) {
		for (FilterOperator operator : FilterOperator.values()) {
			if (operator.name().equalsIgnoreCase(text)) {
				return operator;
			}
		}
		return FilterOperator.CONTAINS;
	}

	/**
	 * @return the matcher named by the text (case ignored), IGNORE_CASE for any other text
	 */
	public static FilterMatcher parseMatcher(String text) {
		for (FilterMatcher matcher : FilterMatcher.values()) {
			if (matcher.name().equalsIgnoreCase(text)) {
				return matcher;
			}
		}
		return FilterMatcher.IGNORE_CASE;
	}

	/**
	 * @return true when the object's value under the key passes the condition
	 */
	public boolean matches(Object item) {
		if (item == null) {
			return false;
		}
		Object value = item instanceof TransferableNode ? ((TransferableNode) item).getNode() : item;
		Object found = key == null || key.isEmpty() ? value : DescriptorLookup.lookup(key, value);
		return found != null && matcher.matches(found.toString(), operator, text);
	}
}
