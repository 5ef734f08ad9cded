package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the view entries of a context menu on documents: showing or hiding them in the views.
 */
public final class ViewActionMenu {
	private ViewActionMenu() {
	}

	/**
	 * Adds to {@code entries} the entry that hides the documents when they are all shown, and shows them otherwise.
	 *
	 * @param parent the menu the entries are added under, or null for the menu itself
	 */
	public static void buildEntries(List<MenuEntry> entries, List<? extends Document2> documents, ClickContext context,
			SubMenuItem parent) {
		if (documents == null || documents.isEmpty()) {
			return;
		}
		List<Document2> targets = new ArrayList<>(documents);
		boolean allShown = targets.stream().allMatch(Document2::isVisible);
		MenuEntry entry = new LabeledItem(new TextItem(""), () -> targets.forEach(d -> d.setVisible(!allShown, true)));
		if (parent != null) {
			parent.addChildren(entry);
		}
		else {
			entries.add(entry);
		}
	}
}
