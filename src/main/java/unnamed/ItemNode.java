package unnamed;

import java.util.ArrayList;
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
