package unnamed;

import java.util.Objects;

/**
 * Fails early on a missing value.
 */
public final class NotNullCheck {

	private NotNullCheck() {
	}

	/** The value; throws NullPointerException with the message when it is null. */
	public static <T> T validate(T value, String message) {
		return Objects.requireNonNull(value, message);
	}
}
