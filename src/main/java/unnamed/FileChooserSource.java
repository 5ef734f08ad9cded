package unnamed;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

/**
 * A file chooser that can show itself as a file dialog of the given mode and give its result.
 */
public interface FileChooserSource {

	/**
	 * Shows the dialog.
	 *
	 * @param dialogMode what the user may pick
	 * @param defaultDirectory the directory the dialog opens in, or null
	 * @param defaultFileName the name the dialog proposes, or null
	 * @param filters the filters offered, or null
	 * @param messages the title of the dialog, or null
	 */
	DialogResult buildResult(DialogMode2 dialogMode, File defaultDirectory, String defaultFileName,
			List<FileChooser.ExtensionFilter> filters, Messages messages);

	/**
	 * Readies the filters for a dialog: the missing ones (null) and those that name no
	 * extension are left out.
	 */
	static void prepareFilters(List<ExtensionFilter> filters) {
		if (filters == null) {
			return;
		}
		for (Iterator<ExtensionFilter> it = filters.iterator(); it.hasNext();) {
			ExtensionFilter filter = it.next();
			if (filter == null || filter.getExtensions().isEmpty()) {
				it.remove();
			}
		}
	}
}
