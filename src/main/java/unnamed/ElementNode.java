/*
 * Wraps an Item3 model as a node in a tree of ElementNodes that share a ProjectNodeTree context,
 * and exposes its text, attributes, paths and menu tree. The model is resolved lazily: getModel
 * looks it up again by id through AppContext3 after clearModel, or when the node was built with
 * null, and most accessors fall back to EMPTY when no model is found. Parent links are set by
 * addChild and insertChild, and the path methods walk these links upward recursively. invoke
 * dispatches string commands to the accessors, and the static block fills the strings table read
 * by invoke, getTypeName and the log calls.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElementNode implements Expandable, Clickable, Displayable, MenuProvider  {

	/**
	 * Id of the model, or -1 when built without one; getModel uses it to find the model again
	 * after the cached reference is cleared.
	 */
	private long id = -1L;
	/**
	 * Cached model; while it is null, each getModel call retries the lookup.
	 */
	private Item3 model = null;
	private ProjectNodeTree context;
	private ElementNode parent;
	/**
	 * Copy-on-write list, so the loops in findById, createMenu and removeChildren iterate a
	 * snapshot and do not fail if children change meanwhile.
	 */
	private final List<ElementNode> children = new CopyOnWriteArrayList<>();


	public ElementNode(ProjectNodeTree context, Item3 item3) {
		String contentRef = ProjectNodeTree.getDataPath();
		this.context = context;
		this.model = item3;
		this.id = model != null ? model.getId() : -1;
	}

	public void clearModel() {
		// Only the cached reference is dropped; the next getModel call looks the model up again by
		// id, so id must still be known to the index.
		this.model = null;
	}

	public ProjectNodeTree getContext() {
		return context;
	}

	public List<Item2> getItems() {
		// Returns null rather than an empty list when no model is found; items are filtered by the
		// shared ProjectNodeTree.filterIds.
		return model != null ?  model.getItems(ProjectNodeTree.filterIds) : null;
	}

	@RuntimeRetainedMarker
	public String typeName() {
		return getTypeName();
	}

	@RuntimeRetainedMarker
	public String getText() {
		Item3 item3 = getModel();
		if (item3 == null) {
			return EMPTY;
		}
		return item3.getText();
	}

	public String getDisplayName() {
		Item3 item3 = getModel();
		if (item3 == null) {
			return EMPTY;
		}
		return item3.getDisplayName();
	}

	public Object lookup(String description) {
		Item3 item3 = getModel();
		if (item3 == null) {
			return null;
		}

		return DescriptorLookup.lookup(description, item3);
	}

	public Object lookupString(String description) {
		Object object = lookup(description);
		if (object == null) {
			return new String(EMPTY);
		} else {
			return object.toString();
		}
	}

	public String getName() {
		// Returns the content, the same value as getContent, not the display name.
		return getContent();
	}

	public String getTypeName() {
		return strings[19];
	}

	public String readContent() {
		String content = EMPTY;
		Item3 item3 = getModel();
		if (item3 != null) {
			content = item3.getContent();
		}
		return content;
	}

	/**
	 * @return the path of this element up to the top of its element tree
	 *
	 */
	public String getPath() {
		String content = EMPTY;
		Item3 item3 = getModel();
		if (item3 != null) {
			content = item3.getContent();
		}

		// Recursion ends at the top node; levels are joined with no separator, so contents "a",
		// "b", "c" give "abc".
		if (parent == null) {
			return content;
		}

		return parent.getPath() + "" + content;
	}

	public String getPathFrom(ElementNode rootNode) {
		String content = EMPTY;
		Item3 item3 = getModel();
		if (item3 != null) {
			content = item3.getContent();
		}

		// Stops at rootNode and includes its content; if rootNode is not an ancestor, the walk
		// runs to the top as in getPath.
		if (this == rootNode) {
			return content;
		} else if (parent == null) {
			return content;
		} else {
			return parent.getPathFrom(rootNode) + "" + content;
		}
	}

	public List<String> getPathParts(ElementNode rootNode) {
		String contentRef = ProjectNodeTree.getDataPath();
		String content = EMPTY;
		Item3 item3 = getModel();
		if (item3 != null) {
			content = item3.getContent();
		}

		List<String> content2;
		// A new list is built at each level with the parent's parts first, so root "r" with child
		// "c" gives [r, c].
		if (this == rootNode || parent == null) {
			content2 = new ArrayList<>();
			content2.add(content);
		} else {
			List<String> parPaths = parent.getPathParts(rootNode);

			content2 = new ArrayList<>();
			content2.addAll(parPaths);
			content2.add(content);
		}

		// Side effect: when Settings4 has no instance, every call resets the shared data path.
		if (Settings4.getInstance() == null) {
			ProjectNodeTree.setDataPath("");
		}

		return content2;
	}

	public String getRelativePath() {
		String content = EMPTY;
		Item3 item3 = getModel();
		if (item3 != null) {
			content = item3.getContent();
		}

		// Unlike getPathFrom, the tree's root node adds no content: the walk stops at the root's
		// direct child, so for root/a/b the result is a's content followed by b's.
		if (parent == context.getRootNode()) {
			return content;
		} else if (parent == null) {
			return content;
		} else {
			return parent.getRelativePath() + "" + content;
		}
	}

	/**
	 * @return the path of this element, built from the id numbers of the elements.
	 */
	public String getIdPath() {
		// The id is narrowed to int before printing; ids 1, 7 and 12 from top to bottom give
		// "1712", since no separator is used.
		String myId = String.valueOf((int) id);
		if (parent == null) {
			return myId;
		}

		return parent.getIdPath() + "" + myId;
	}

	@Override
	public Object invoke(String s, String... args) {
		// Each case first matches the hash and then checks equals, since different strings can
		// share a hash code; a miss breaks out to the fallback below.
		switch (s.hashCode()) {
			case -2096130943:
				if (s.equals(strings[8])) {
					return EMPTY;
				}
				break;
			case -2079298467:
				if (s.equals(strings[17])) {
					return EMPTY;
				}
				break;
			case -1521972450:
				if (s.equals(strings[22])) {
					// With no argument, a default name taken from the strings table is used.
					return getAttribute(args.length > 0 ? args[0] : strings[11]);
				}
				break;
			case -1480039529:
				if (s.equals(strings[20]) && args.length > 0) {
					return lookup(args[0]);
				}
				break;
			case -1299867273:
				if (s.equals(strings[16])) {
					return EMPTY;
				}
				break;
			case -602415628:
				if (s.equals(strings[1])) {
					return getTitle();
				}
				break;
			case -266666762:
				if (s.equals(strings[2])) {
					return getName();
				}
				break;
			case 3355:
				if (s.equals(strings[12])) {
					return getId();
				}
				break;
			case 3373707:
				if (s.equals(strings[18])) {
					return getContent();
				}
				break;
			case 3480550:
				if (s.equals(strings[24]) && args.length > 0) {
					return lookup(args[0]);
				}
				break;
			case 3575610:
				if (s.equals(strings[14])) {
					return getTypeName();
				}
				break;
			case 224519530:
				if (s.equals(strings[21])) {
					return typeName();
				}
				break;
			case 253493437:
				if (s.equals(strings[6])) {
					return getDisplayName();
				}
				break;
			case 287884146:
				if (s.equals(strings[10])) {
					Item3 item3 = getModel();
					return item3 != null ? item3.getVersion() : EMPTY;
				}
				break;
			case 586046253:
				if (s.equals(strings[0])) {
					return getText();
				}
				break;
			case 697796753:
				if (s.equals(strings[5])) {
					return EMPTY;
				}
				break;
			case 812306622:
				if (s.equals(strings[27])) {
					return getProperty(args.length > 0 ? args[0] : strings[26]);
				}
				break;
			case 1280233450:
				if (s.equals(strings[13])) {
					return EMPTY;
				}
				break;
			case 2010697224:
				if (s.equals(strings[3])) {
					return EMPTY;
				}
				break;
			default:
				break;
		}

		// An unknown command logs a warning and returns a marked text only when debug flags are
		// on; otherwise it returns EMPTY, which a caller cannot tell apart from an empty value.
		if (DebugFlags.isEnabled()) {
			Log.LOG.warn(strings[25] + s + strings[4]);
			return strings[7] + s + strings[9];
		}
		return EMPTY;
	}


	public String getAttribute(String name) {
		Item3 item3 = getModel();
		if (item3 == null) {
			return EMPTY;
		}
		return item3.getAttribute(name);
	}

	public String getProperty(String name) {
		Item3 item3 = getModel();
		if (item3 == null) {
			return EMPTY;
		}
		return item3.getProperty(name);
	}

	/**
	 * @return the title of the node
	 */
	public String getTitle() {
		Item3 item3 = getModel();
		if (item3 != null) {
			return item3.getTitle();
		}
		return EMPTY;
	}

	/**
	 * @return the content of the node
	 */
	public String getContent() {
		Item3 item3 = getModel();
		if (item3 != null) {
			return item3.getContent();
		}
		return EMPTY;
	}

	public Object getAttributeValue(String s) {
		Item3 item3 = getModel();
		if (item3 == null) {
			return null;
		}

		return item3.getAttributes().get(s);
	}

	/**
	 * @return attribute of the node
	 */
	public String getAttributeString(String name) {
		Item3 item3 = getModel();
		if (item3 == null) {
			return EMPTY;
		} else {
			return item3.getAttributes().getString(name);
		}
	}

	public boolean isLeaf() {
		// A node is a leaf when it has no child nodes, whatever items its model holds.
		if (children != null && children.size() > 0) {
			return false;
		}
		return true;
	}

	public long getId() {
		return id;
	}

	public ElementNode getParent() {
		return parent;
	}

	public DataSet getDocument() {
		return context.getDocument();
	}

	public List<ElementNode> getChildren() {
		return children;
	}


	public void setParent(ElementNode node) {
		this.parent = node;
	}

	public Item3 getModel() {
		// When contextOf gives no key, model stays null and the next call tries again.
		if (model == null) {
			PathKey key = AppContext3.contextOf(this);
			model = key != null ? key.getIndex().findById(id) : null;
		}
		return model;
	}


	public void removeChild(ElementNode node) {
		// Null is ignored, and the removed node keeps its parent link.
		if (node == null) {
			return;
		}

		if (children != null) {
			this.children.remove(node);
		}
	}

	public void detachChild(ElementNode node) {
		removeChild(node);
		// Removes the node from this list, then prunes its whole subtree with withChildren and
		// removeSelf both true.
		node.removeChildren(true, true);
	}

	@Deprecated
	public void removeChildren(boolean withChildren, boolean removeSelf) {
		String contentRef = ProjectNodeTree.getDataPath();
		if (CollectionUtil.isEmpty(children)) {
			return;
		}

		// Removals are collected first and applied after the loop.
		List<ElementNode> childrenToRemove = new ArrayList<>();
		for (ElementNode child : children) {
			Item3 item3 = child.getModel();
			if (withChildren) {
				// With removeSelf false, a child with a model stays only if that model is hidden
				// or locked; the recursion below runs into each child either way.
				if (removeSelf || item3 == null || (!item3.isHidden() && !item3.isLocked())) {
					childrenToRemove.add(child);
				}

				child.removeChildren(withChildren, removeSelf);
			} else {
				// Without withChildren, only children whose model has flag 3 are removed, and only
				// their subtrees are pruned.
				if (item3.hasFlag(3)) {
					childrenToRemove.add(child);
					child.removeChildren(withChildren, removeSelf);
				}
			}
		}

		for (ElementNode childToRemove : childrenToRemove) {
			children.remove(childToRemove);
		}
	}

	public void addChild(ElementNode node) {
		// Sets the parent after adding; the node is not taken out of a previous parent's list.
		this.children.add(node);
		node.setParent(this);
	}

	public void handleNodeRemoved(EntryNode onNodeRemoved, boolean isRoot) {
		// the root node forwards the event to the node it concerns
		if (this == context.getRootNode() && children != null) {
			// The event is forwarded once to the node it names, and there isRoot decides whether
			// the tree is notified.
			ElementNode elementNodeRef = context.findNodeById(onNodeRemoved.getNodeId());
			if (elementNodeRef != null && elementNodeRef != this) {
				elementNodeRef.handleNodeRemoved(onNodeRemoved, isRoot);
			}
		} else {
			if (isRoot) {
				context.notifyItemRemoved(this, onNodeRemoved);
			}
		}
	}

	public void insertChild(int i, ElementNode node) {
		// The index follows List.add rules (0 to size), otherwise IndexOutOfBoundsException is
		// thrown.
		this.children.add(i, node);
		node.setParent(this);
	}

	public ElementNode findById(long id) {
		String contentRef = ProjectNodeTree.getDataPath();
		// Depth-first pre-order search of descendants only, never this node; when ids repeat, the
		// first match in child order wins.
		if (CollectionUtil.isEmpty(children)) {
			return null;
		}

		for (ElementNode child : children) {
			if (child.getId() == id) {
				return child;
			} else {
				ElementNode elementNode = child.findById(id);
				if (elementNode != null) {
					return elementNode;
				}
			}
		}

		return null;
	}

	public ElementNode findByModel(Item3 item3) {
		String contentRef = ProjectNodeTree.getDataPath();
		if (item3 == null) {
			return null;
		}

		if (CollectionUtil.isEmpty(children)) {
			return null;
		}

		for (ElementNode child : children) {
			// Models are compared by identity, and each visited child's getModel may trigger a
			// lookup.
			if (child.getModel() == item3) {
				return child;
			} else {
				ElementNode elementNode = child.findByModel(item3);
				if (elementNode != null) {
					return elementNode;
				}
			}
		}

		return null;
	}


	@Override
	public ArrayList<MenuEntry> entriesFor(ClickContext clickContext) {
		// No entries are offered; a new empty list is returned on each call.
		return new ArrayList<>();
	}

	@Override
	public SceneNode createMenu(boolean rootMenu) {
		SceneNode rootNode = new SceneNode();
		// The menu root carries a TransferableNode that wraps this node.
		TransferableNode siblingNode = new TransferableNode(this);

		String contentRef = ProjectNodeTree.getDataPath();
		rootNode.setEntry(siblingNode);
		Item3 item3 = getModel();
		List<Item2> list = item3 != null ?  item3.getItems(ProjectNodeTree.filterIds) : null;

		// Model items are added only for a node with a real id; a failing item is logged and
		// skipped so the rest are still added.
		if (list != null && id != -1) {
			for (Item2 node : list) {
				try {
					SceneNode parNode = node.createMenu(false);
					rootNode.addChild(parNode);
				} catch (Exception e) {
					Log.LOG.error(strings[15]);
					Log.LOG.error(Log.describe(e));
				}
			}
		}

		if (children != null) {
			List<ElementNode> normalNodes = new ArrayList<>();
			List<ElementNode> lockedNodes = new ArrayList<>();
			List<ElementNode> allNodes = new ArrayList<>();

			// Locked children go after the others, and each group keeps its order from the
			// children list.
			for (ElementNode child : children) {
				Item3 itemChild = child.getModel();
				if (itemChild != null && itemChild.isLocked()) {
					lockedNodes.add(child);
				} else {
					normalNodes.add(child);
				}
			}

			allNodes.addAll(normalNodes);
			allNodes.addAll(lockedNodes);

			for (ElementNode allNode : allNodes) {
				try {
					ElementNode elementNode = allNode;
					SceneNode parNode = elementNode.createMenu(false);
					rootNode.addChild(parNode);
				} catch (Exception e) {
					Log.LOG.error(strings[23]);
					Log.LOG.error(Log.describe(e));
				}
			}
		}

		if (rootMenu) {
			// Counting runs only on the top call, since nested calls pass false.
			rootNode.countNodes();
		}

		return rootNode;
	}

	@Override
	public boolean accepts(MenuProvider entry) {
		// Only ItemNode and EntryNode instances are accepted.
		if (entry instanceof ItemNode ||entry instanceof EntryNode) {
			return true;
		}

		return false;
	}

	/**
	 * Filled once by the static block below; invoke, getTypeName and the log messages read it by
	 * index.
	 */
	private static final String[] strings;

	private static final String EMPTY = "";

	static {
		// sl_ is the block length, st_ the current chunk length, sk the read position and si the
		// next table slot.
		String[] strs = new String[28];
		int si = 0;
		String st = "";
		int sl_ = st.length();
		int st_ = 15;
		int sk = -1;
		int seed = 23;
		boolean lastBlock = false;

		// A block is read as chunks: the first length comes from st_, and the character after each
		// chunk gives the next length; each character is XORed with seed ^ key, where key cycles
		// through seven values by position.
		if (st.isEmpty()) java.util.Arrays.fill(strs, ""); else while (true) {
			sk++;
			char[] es = st.substring(sk, sk + st_).toCharArray();
			int sj = 0;
			// the first character is decoded before the length is checked
			do {
				char key;
				switch (sj % 7) {
					case 0:
						key = 'h';
						break;
					case 1:
						key = 4;
						break;
					case 2:
						key = 28;
						break;
					case 3:
						key = '\'';
						break;
					case 4:
						key = 87;
						break;
					case 5:
						key = '{';
						break;
					default:
						key = 87;
				}

				es[sj] = (char) (es[sj] ^ (seed ^ key));
				sj++;
			} while (sj < es.length);

			// Entries are interned so that equal texts share one instance.
			strs[si++] = new String(es).intern();

			// Moves past the chunk; the character at sk holds the next length, and the sk++ at the
			// loop top steps over it.
			if ((sk += st_) < sl_) {
				st_ = st.charAt(sk);
				continue;
			}

			// After the first block, the second is decoded with its own seed and first chunk
			// length; lastBlock ends the loop after it.
			if (lastBlock) {
				break;
			}

			// continue with the second encoded block
			st = "";
			sl_ = st.length();
			st_ = 16;
			sk = -1;
			seed = 57;
			lastBlock = true;
		}

		strings = strs;
	}
}
