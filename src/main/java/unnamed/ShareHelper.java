package unnamed;

import java.awt.event.ActionListener;
import java.net.URI;
import java.nio.file.Paths;

/**
 * Helpers of the share of items: the local path of a shared item's reference, and the action that
 * sends the refusal of a shared file.
 */
public final class ShareHelper {

	private ShareHelper() {
	}

	/** The local path of a reference (a path, or a file URI); null when there is none. */
	public static String toLocalPath(String reference) {
		if (reference == null || reference.isEmpty()) {
			return null;
		}
		try {
			URI uri = URI.create(reference);
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				return Paths.get(uri).toString();
			}
		} catch (IllegalArgumentException e) {
			Log.LOG.debug(Log.format(e));
		}
		return reference;
	}

	/** The action that marks a shared file as refused by its validator. */
	public static ActionListener refusalListener(FileEntry2 entry, AppContext context) {
		return e -> {
			ValidationHandler handler = context.getValidationHandler();
			if (handler != null) {
				handler.markRefusal(entry);
			}
		};
	}
}
