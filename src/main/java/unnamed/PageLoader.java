package unnamed;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model in the binary form written by {@link ModelSerializer}: the number of items,
 * then each item. The items read go into one container, the result.
 */
public class PageLoader extends BaseSceneLoader {

	/** The items read by a loader. */
	public static final class Result {

		private final Item3 root;

		Result(Item3 root) {
			this.root = root;
		}

		/**
		 * The first of the container and its items that is of the type and has the name (any name
		 * when the name is blank).
		 *
		 * @return null when none is
		 */
		public <T> T find(String name, Class<T> type) {
			List<Document2> candidates = new ArrayList<>();
			candidates.add(root);
			root.visitAll(candidates::add);
			for (Document2 candidate : candidates) {
				if (type.isInstance(candidate)
						&& (name == null || name.isEmpty() || name.equals(candidate.getName()))) {
					return type.cast(candidate);
				}
			}
			return null;
		}
	}

	private final AppContext context;
	private final Document3 workspace;
	private ExportSettings2 settings = new ExportSettings2();
	private Item3 root;
	private int pageCount = -1;

	public PageLoader(AppContext context, Document3 workspace) {
		this.context = context;
		this.workspace = workspace;
	}

	/** Sets the options of the loading. */
	public void configure(ExportSettings2 settings) {
		this.settings = settings == null ? new ExportSettings2() : settings;
	}

	/**
	 * Reads the items of the stream into a new container.
	 *
	 * @return whether every item could be read
	 */
	public boolean load(CountingDataInputStream input) throws IOException {
		root = new Item3(context, workspace);
		int count = input.readInt();
		pageCount = 0;
		boolean complete = true;
		for (int i = 0; i < count && i < settings.maxItems; i++) {
			Item2 item = NodeIO.readNode(input, 0, null, null, settings);
			if (item == null) {
				complete = false;
				break;
			}
			root.addItem(item);
			pageCount++;
		}
		return complete;
	}

	@Override
	public Item3 parseStream(CountingDataInputStream stream) throws Exception {
		load(stream);
		return root;
	}

	/** A loader of items makes no tree parser. */
	@Override
	public TreeNode3 createParser() {
		throw new UnsupportedException();
	}

	/** The items read by the last loading. */
	public Result getResult() {
		return new Result(root == null ? new Item3(context, workspace) : root);
	}

	/** The number of items read by the last loading, or -1 before any. */
	public int getPageCount() {
		return pageCount;
	}

	/** The name of the container read. */
	public String getReferences() {
		return root == null ? null : root.getName();
	}

	/** The names of the items read, separated by commas. */
	public String getResources() {
		if (root == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		root.forEachItem(item -> names.add(item.getName()));
		return String.join(",", names);
	}

	/**
	 * The container of the items made of the tree: a group for each node of the tree, named after
	 * it and coloured with the colour given, under the group of its parent (the root's under the
	 * node given); each group is noted in the map under its tree node, with its node as attribute,
	 * and in the log.
	 *
	 * @param filter whether the groups can be read
	 * @param selectionPriority whether the groups are hidden
	 */
	public static Item3 buildResult(Object parent, TreeNode3 root, AppContext context, ItemNode<?> selectedNode,
			Color iconColor, boolean filter, boolean selectionPriority, Log2 console, PropertyStore created) {
		ItemNode<Item3> node = ItemNode.create(context, root.getName(), selectedNode, filter, selectionPriority,
				new java.util.Date());
		Item3 result = node.getItem();
		if (iconColor != null) {
			result.setColor(iconColor);
		}
		created.putWithAttribute(root, result, node);
		if (console != null) {
			console.logInfo(root.getName());
		}
		for (TreeNode3 child : root.getChildren()) {
			buildResult(result, child, context, node, iconColor, filter, selectionPriority, console, created);
		}
		return result;
	}
}
