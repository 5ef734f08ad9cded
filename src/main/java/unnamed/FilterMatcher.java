package unnamed;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * How the text searched for is matched: ignoring the case of the letters, with it, or as a regular
 * expression.
 */
public enum FilterMatcher {
	IGNORE_CASE,
	MATCH_CASE,
	REGEX;

	/**
	 * @return whether the value passes the operator for the text
	 */
	boolean matches(String value, FilterOperator operator, String text) {
		switch (this) {
			case MATCH_CASE:
				return operator.test(value, text);
			case REGEX:
				try {
					return Pattern.compile(text, Pattern.CASE_INSENSITIVE).matcher(value).find();
				} catch (PatternSyntaxException e) {
					return false;
				}
			default:
				return operator.test(value.toLowerCase(), text.toLowerCase());
		}
	}
}
