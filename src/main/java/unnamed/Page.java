package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller of the page of a main window: it holds the data set shown and builds the tree of
 * its elements for the column view.
 */
public class Page implements RootListener {

	private final AppContext context;
	private MainFrame3 owner;
	private ColumnTableView table;
	private DataSet dataSet;

	public Page(AppContext context, MainFrame3 owner) {
		this.context = context;
		this.owner = owner;
	}

	public AppContext getContext() {
		return context;
	}

	public MainFrame3 getOwner() {
		return owner;
	}

	public void setOwner(MainFrame3 owner) {
		this.owner = owner;
	}

	public ColumnTableView getTable() {
		return table;
	}

	public void setTable(ColumnTableView table) {
		this.table = table;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	/** The items of the data set, those of its sub-groups included; empty before one is loaded. */
	public List<Item2> getItems() {
		List<Item2> items = new ArrayList<>();
		if (dataSet != null && dataSet.getRoot() != null) {
			dataSet.getRoot().forEach(items::add);
		}
		return items;
	}

	/**
	 * Shows the given data set: the tree of its elements is built again.
	 */
	public void loadModel(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * @return the tree of the elements of the data set: a row for each of its items (see
	 *         {@link #getItems()}), none before one is loaded
	 */
	public SceneNode createTree() {
		SceneNode root = new SceneNode();
		root.setEntry(new TransferableNode(null));
		for (Item2 item : getItems()) {
			SceneNode child = new SceneNode();
			root.addChild(child);
			child.setEntry(new TransferableNode(new PageNodeView(item)));
		}
		return root;
	}
}
