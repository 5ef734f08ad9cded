package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * A node of the tree that shows a document's groups: it holds a value (the object it stands for,
 * usually its group), the group it shows ({@link #getItem()}), its entry in the document's tree and
 * its child nodes.
 *
 * @param <T> the type of the value
 */
public class ItemNode<T> implements MenuProvider {

	private T value;
	private DelegatingEntry entry;
	private Item3 item;
	private ItemNode<?> parent;
	private final List<ItemNode<?>> children = new ArrayList<>();
	private BiConsumer<Item2, ItemNode<?>> handler;
	private Object target;
	private boolean active = true;
	private boolean highlighted;
	private boolean pending;
	private boolean userChange;

	public ItemNode(DelegatingEntry entry) {
		this.entry = entry;
	}

	public ItemNode(T value) {
		this.value = value;
		if (value instanceof Item3 group) {
			this.item = group;
		}
	}

	// ------------------------------------------------------------------ making nodes

	/**
	 * A new node for a new group named {@code name} under {@code parent}; the group is made in the
	 * parent's document. See {@link #attach} for {@code readable}, {@code hidden} and {@code date};
	 * {@code context} is the session the node is made in.
	 */
	public static ItemNode<Item3> create(AppContext context, String name, ItemNode<?> parent, boolean readable,
			boolean hidden, Date date) {
		Item3 group = new Item3(null, parent != null ? parent.getDocument() : null);
		group.setName(name, false);
		return attach(new ItemNode<>(group), group, parent, readable, hidden, date);
	}

	/**
	 * A new node for a new group named {@code name} under the group with the id {@code parentId} of
	 * the current document (under its root when no group has that id); null when no document is open.
	 */
	public static ItemNode<Item3> create(AppContext context, String name, int parentId, boolean readable, boolean hidden,
			Date date) {
		Document3 document = SelectionManager.getCurrentContext();
		if (document == null) {
			return null;
		}
		ItemNode<Item3> node = document.getQuery().createNode(name, 0, parentId, null);
		attach(node, node.getItem(), null, readable, hidden, date);
		return node;
	}

	/**
	 * A new node that stands for {@code item}, under {@code parent}; an item without a document gets
	 * {@code document}.
	 */
	public static ItemNode<Item3> create(ItemNode<?> parent, boolean readable, boolean hidden, Document3 document,
			Item3 item) {
		if (item.getDocument() == null && document != null) {
			item.setDocument(document);
		}
		return attach(new ItemNode<>(item), item, parent, readable, hidden, null);
	}

	/**
	 * A new node for a new group holding the stored values {@code record} as its free properties,
	 * under {@code parentNode} (under {@code parent} when that is null). The arguments {@code name},
	 * {@code value}, {@code target} and {@code options}, when given, are the group's name, the node's
	 * value object, its target and the node the group copies its properties from.
	 */
	public static ItemNode<Item3> create(String name, PropertyStore record, ItemNode<?> parent, Object value,
			Object target, ItemNode<?> options, ItemNode<?> parentNode, boolean readable, boolean hidden) {
		ItemNode<?> under = parentNode != null ? parentNode : parent;
		Item3 group = Item3.fromPropertyStore(record);
		if (under != null && under.getDocument() != null) {
			group.setDocument(under.getDocument());
		}
		if (name != null) {
			group.setName(name, false);
		}
		if (options != null && options.getItem() != null) {
			group.getProperties().putAll(options.getItem().getProperties());
		}
		ItemNode<Item3> node = attach(new ItemNode<>(group), group, under, readable, hidden, null);
		node.setTarget(target != null ? target : value);
		return node;
	}

	/**
	 * A new node for a new group named {@code name} under this node, made in {@code document} (this
	 * node's when null) with the {@code kind} and the target {@code value} as
	 * {@link DelegatingEntry#createNode} makes them.
	 */
	public ItemNode<Item3> create(String name, int kind, Document3 document, Object value) {
		Document3 doc = document != null ? document : getDocument();
		Item3 group = new Item3(null, doc);
		group.setName(name, false);
		ItemNode<Item3> node = attach(new ItemNode<>(group), group, this, true, false, null);
		node.setTarget(value);
		return node;
	}

	/**
	 * Hangs {@code node}, the node of {@code group}, under {@code parent} (when given, the group under
	 * the parent's group); a group that is not {@code readable} is read-only, a {@code hidden} one is
	 * not visible, and {@code date} (when given) is its creation date.
	 */
	private static ItemNode<Item3> attach(ItemNode<Item3> node, Item3 group, ItemNode<?> parent, boolean readable,
			boolean hidden, Date date) {
		node.setItem(group);
		group.setNode(node);
		if (parent != null) {
			if (parent.getItem() != null && parent.getItem() != group) {
				parent.getItem().addChild(group);
			}
			parent.addChild(node);
		}
		if (!readable) {
			group.setReadOnly(true);
		}
		if (hidden) {
			group.setVisible(false, false);
		}
		if (date != null) {
			group.setCreationDate(date);
		}
		return node;
	}

	// ------------------------------------------------------------------ value and group

	public T getValue() {
		return value;
	}

	/** The value named {@code name}: a free property of the node's group. */
	public Object getValue(String name) {
		return item == null ? null : item.getProperties().getObject(name);
	}

	/** The group the node shows. */
	public Item3 getItem() {
		return item;
	}

	public void setItem(Item3 item) {
		this.item = item;
	}

	/** Same as {@link #getItem()}. */
	public Item3 item() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public Item3 getObject() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public Item3 getGroup() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public Item3 getNode() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public Item3 getContainer() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public Item3 getPanel() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public Item3 getContent() {
		return item;
	}

	/** The group of the root node of the tree. */
	public Item3 getRootItem() {
		return getDataRoot().getItem();
	}

	/** The top group that holds the node's group (its project). */
	public Item3 getProject() {
		return item == null ? null : item.getTopGroup();
	}

	/** The document of the node's group. */
	public Document3 getDocument() {
		if (item != null && item.getDocument() != null) {
			return item.getDocument();
		}
		return entry != null ? entry.getDocument() : null;
	}

	/** Same as {@link #getDocument()}. */
	public Document3 getWorkspace() {
		return getDocument();
	}

	/** The listeners of the node's document. */
	public ChangeSupport getListeners() {
		Document3 document = getDocument();
		return document == null ? null : document.getChangeSupport();
	}

	// ------------------------------------------------------------------ tree

	/** The entry of the node in its document's tree: its own, else its parent's. */
	public DelegatingEntry getEntry() {
		if (entry == null && parent != null) {
			return parent.getEntry();
		}
		return entry;
	}

	public void setEntry(DelegatingEntry entry) {
		this.entry = entry;
	}

	/** Same as {@link #getEntry()}. */
	public DelegatingEntry getRegistry() {
		return getEntry();
	}

	public ItemNode<?> getParentNode() {
		return parent;
	}

	public ItemNode<?> getParent() {
		return parent;
	}

	public void setParent(ItemNode<?> parent) {
		this.parent = parent;
	}

	/** The root node of the node's tree. */
	public ItemNode<?> getDataRoot() {
		ItemNode<?> node = this;
		while (node.parent != null) {
			node = node.parent;
		}
		return node;
	}

	public List<ItemNode<?>> getChildren() {
		return children;
	}

	/** Same as {@link #getChildren()}. */
	public List<ItemNode<?>> getItems() {
		return children;
	}

	public void addChild(ItemNode<?> child) {
		if (child == null || child == this) {
			return;
		}
		for (ItemNode<?> n = parent; n != null; n = n.parent) {
			if (n == child) {
				return;
			}
		}
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		children.add(child);
		child.parent = this;
	}

	/** Adds a node for {@code value} at {@code index} (at the end when it is out of range). */
	public <V> ItemNode<V> insert(int index, V value) {
		ItemNode<V> child = new ItemNode<>(value);
		child.parent = this;
		if (index < 0 || index > children.size()) {
			children.add(child);
		} else {
			children.add(index, child);
		}
		return child;
	}

	public boolean removeChild(ItemNode<?> child) {
		if (children.remove(child)) {
			child.parent = null;
			return true;
		}
		return false;
	}

	/** Removes the child node whose value is {@code value}. */
	public boolean removeItem(Object value) {
		for (ItemNode<?> child : children) {
			if (Objects.equals(child.value, value) || child.item == value) {
				return removeChild(child);
			}
		}
		return false;
	}

	/**
	 * The node reached from this one by the names of {@code path} (names of the groups); the missing
	 * nodes are made when {@code create} is set, else null is returned for them.
	 */
	public ItemNode<?> resolve(String[] path, boolean create, boolean notify, boolean expand, boolean select) {
		ItemNode<?> node = this;
		for (String name : path) {
			ItemNode<?> next = null;
			for (ItemNode<?> child : node.children) {
				if (child.item != null && name.equals(child.item.getName())) {
					next = child;
					break;
				}
			}
			if (next == null) {
				if (!create) {
					return null;
				}
				Item3 group = new Item3(null, node.getDocument());
				group.setName(name, false);
				if (node.item != null) {
					node.item.addChild(group);
				}
				ItemNode<Item3> made = new ItemNode<>(group);
				group.setNode(made);
				node.addChild(made);
				if (notify && node.getListeners() != null) {
					node.getListeners().fire(ChangeType.GROUP_ADDED, group, false, null);
				}
				next = made;
			}
			if (expand && next.item != null) {
				next.item.setExpanded(true);
			}
			node = next;
		}
		if (select && node.item != null) {
			SelectionManager.getInstance().selectObject(node.item);
		}
		return node;
	}

	// ------------------------------------------------------------------ state

	/** What the node points to when it is chosen: its target, else its group. */
	public Object getTarget() {
		return target != null ? target : item;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	/** The handler that takes the items dropped on the node. */
	public BiConsumer<Item2, ItemNode<?>> getHandler() {
		return handler;
	}

	public void setHandler(BiConsumer<Item2, ItemNode<?>> handler) {
		this.handler = handler;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/** Whether the node waits for its content to be loaded. */
	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/** Whether the last change of the node was made by the user. */
	public boolean isUserChange() {
		return userChange;
	}

	public void setUserChange(boolean userChange) {
		this.userChange = userChange;
	}

	/** The tree of menu nodes for this node. */
	public SceneNode createView(boolean fill) {
		return createMenu(fill);
	}

	@Override
	public String toString() {
		return item != null ? item.getDisplayName() : String.valueOf(value);
	}
}
