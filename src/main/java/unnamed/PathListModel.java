/*
 * Serves a list of paths to a combo box by index and keeps the selection as a separate object. The
 * list is held as given and is read again on every call.
 */
package unnamed;

import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class PathListModel extends AbstractListModel<Path> implements ComboBoxModel<Path> {
	private static final long serialVersionUID = 6259835032737490460L;
	private Object selectedItem;
	private List<Path> elements;

	/**
	 * A raw List is accepted; its elements are treated as Path only when getElementAt reads them.
	 */
	public PathListModel(ImportDialog owner, List elements) {
		super();
		this.owner = owner;
		this.elements = elements;
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void setSelectedItem(Object selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public Path getElementAt(int index) {
		return elements.get(index);
	}

	final ImportDialog owner;
}
