package unnamed;

import javax.swing.AbstractListModel;

/**
 * List model read live from the owner; every call fetches the list again.
 */
class OptionListModel extends AbstractListModel {

	final ListEditor owner;

	OptionListModel(ListEditor owner) {
		this.owner = owner;
	}

	// Number of entries in the owner's current list.
	public int getSize() {
		return owner.fetchValue().size();
	}

	// Entry at the given index of the owner's current list.
	public Object getElementAt(int index) {
		// The index must lie within the size returned by getSize.
		return owner.fetchValue().get(index);
	}
}
