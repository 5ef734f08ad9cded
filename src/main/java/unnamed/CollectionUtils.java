package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * The helpers of {@link CollectionUtil} under another name.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static boolean isEmpty(Object[] array) {
		return CollectionUtil.isEmpty(array);
	}

	public static boolean isEmpty(String text) {
		return CollectionUtil.isEmpty(text);
	}

	public static boolean isEmpty(Collection<?> items) {
		return CollectionUtil.isEmpty(items);
	}

	public static boolean isBlank(String text) {
		return CollectionUtil.isBlank(text);
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	/** A file is invalid when it is missing or has an empty name. */
	public static boolean isInvalid(File file) {
		return CollectionUtil.isEmpty(file);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List asList(Object... items) {
		return CollectionUtil.listOf(items);
	}

	public static <T> T orDefault(T value, T fallback) {
		return CollectionUtil.orDefault(value, fallback);
	}

	public static String defaultIfNull(String value, String fallback) {
		return value != null ? value : fallback;
	}

	/** Whether file dialogs are Swing choosers. */
	public static boolean useSwingFileChooser() {
		return CollectionUtil.useSwingDialogs();
	}
}
