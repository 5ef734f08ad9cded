package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The elements ({@link Layer}s) of a data set shown in one tab of the element tables: those its
 * selector accepts. It builds the tree of the tab's table, and runs the automatic fitting of the
 * elements the user asks for from their menu.
 */
public class FilteredItemTracker {

	private final AppContext host;
	private final Object owner;
	private final Predicate<Layer> selector;
	private final List<Layer> items = new ArrayList<>();
	private CountingColumnTableView table;

	public FilteredItemTracker(AppContext host, Object owner, Predicate<Layer> selector) {
		this.host = host;
		this.owner = owner;
		this.selector = selector;
	}

	/** The context the tab's menus are looked up in: the window that shows the tab. */
	public Object getContext() {
		return owner;
	}

	public AppContext getHost() {
		return host;
	}

	/** Takes the elements of {@code dataSet} that the selector accepts. */
	public void refresh(DataSet dataSet) {
		synchronized (items) {
			items.clear();
			Item3 root = dataSet != null ? dataSet.getRoot() : null;
			if (root != null) {
				root.forEach(item -> {
					if (item instanceof Layer && (selector == null || selector.test((Layer) item))) {
						items.add((Layer) item);
					}
				});
			}
		}
		ViewConfig.invalidateIndex();
	}

	/** The elements of the tab. */
	public List<Layer> getItems() {
		synchronized (items) {
			return new ArrayList<>(items);
		}
	}

	public void forEachItem(Consumer<Layer> action) {
		for (Layer layer : getItems()) {
			action.accept(layer);
		}
	}

	/** The tree of the tab's table: a root with a row for each element. */
	public SceneNode buildTree() {
		SceneNode root = new SceneNode();
		root.setEntry(new TransferableNode(null));
		for (Layer layer : getItems()) {
			SceneNode node = new SceneNode();
			node.setEntry(new TransferableNode(layer));
			root.addChild(node);
		}
		return root;
	}

	public CountingColumnTableView getTable() {
		return table;
	}

	public void setTable(CountingColumnTableView table) {
		this.table = table;
	}

	/** What runs the actions of the elements' menus: this tracker. */
	public FilteredItemTracker getSource() {
		return this;
	}

	/** Fits {@code layer} automatically: on its picture when it can, else to its source. */
	public void handle(Layer layer) {
		if (layer == null || layer.isLocked()) {
			return;
		}
		if (!layer.updateFromImage()) {
			layer.resizeToFit();
		}
		update(layer);
	}

	public void handleAll(List<Layer> layers) {
		if (layers != null) {
			for (Layer layer : new ArrayList<>(layers)) {
				handle(layer);
			}
		}
	}

	/** Shows the changed {@code layer} again: its row, and the index of the elements. */
	public void update(Layer layer) {
		ViewConfig.invalidateIndex();
		synchronized (items) {
			if (layer != null && !items.contains(layer) && (selector == null || selector.test(layer))) {
				items.add(layer);
			}
		}
		if (table != null) {
			table.repaint();
		}
	}
}
