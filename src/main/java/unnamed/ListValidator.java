package unnamed;

import java.util.List;

/**
 * Checks a list of values.
 */
public interface ListValidator {
	/** Whether the values are valid. */
	boolean validate(List<String> values);
}
