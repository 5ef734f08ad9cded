package unnamed;

import java.util.regex.Pattern;

/**
 * Tests texts against a pattern (a regular expression, case-insensitive).
 */
public class Matcher2 {

	private final Pattern pattern;

	public Matcher2(String regex) {
		this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	/** Whether the whole text matches; false for null. */
	public boolean matches(String text) {
		return text != null && pattern.matcher(text).matches();
	}

	@Override
	public String toString() {
		return pattern.pattern();
	}
}
