package unnamed;

import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/** The date and time now. */
	public static Date getCurrentDate() {
		return new Date();
	}
}
