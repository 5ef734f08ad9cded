package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The context menu of several selected documents: the entries that every one of them offers
 * (matched by their text), taken from the first.
 */
public class MultiSelectionMenu implements Displayable {

	private final List<Document2> documents;

	public MultiSelectionMenu(List<Document2> documents) {
		this.documents = documents;
	}

	public List<Document2> getDocuments() {
		return documents;
	}

	@Override
	public Collection<MenuEntry> entriesFor(ClickContext context) {
		List<MenuEntry> common = new ArrayList<>();
		if (documents == null || documents.isEmpty()) {
			return common;
		}
		List<Set<String>> others = new ArrayList<>();
		for (int i = 1; i < documents.size(); i++) {
			Set<String> texts = new HashSet<>();
			for (MenuEntry entry : entriesOf(documents.get(i), context)) {
				texts.add(entry.getText());
			}
			others.add(texts);
		}
		for (MenuEntry entry : entriesOf(documents.get(0), context)) {
			boolean everywhere = true;
			for (Set<String> texts : others) {
				if (!texts.contains(entry.getText())) {
					everywhere = false;
					break;
				}
			}
			if (everywhere) {
				common.add(entry);
			}
		}
		return common;
	}

	private static Collection<MenuEntry> entriesOf(Document2 document, ClickContext context) {
		if (document instanceof MenuProvider) {
			Collection<MenuEntry> entries = ((MenuProvider) document).entriesFor(context);
			if (entries != null) {
				return entries;
			}
		}
		return new ArrayList<>();
	}
}
