package unnamed;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import geometry.MutablePoint3f;

/**
 * The item model of a document: the root group, the special roots (recycle bin, subscriptions,
 * imported files ...) kept by {@link ChangeSource}, the default group new items go to, and the
 * selected group.
 */
public class DataSet {

	private final Document3 document;
	private final Item3 root;
	private final Map<ChangeSource, Item3> specialRoots = new EnumMap<>(ChangeSource.class);
	private final ItemNode<Item3> rootNode;
	private Item3 defaultEntry;
	private Item3 primary;
	private Item3 selected;
	private Item3 fallback;
	private int id;
	private int lastItemId;

	public DataSet(Document3 document) {
		this.document = document;
		this.root = new Item3(null, document);
		this.root.setName(document == null ? "" : document.getEffectiveName(), false);
		this.rootNode = new ItemNode<>(root);
		this.rootNode.setItem(root);
		this.root.setNode(rootNode);
	}

	// ------------------------------------------------------------------ the current data set

	/** The data set of the current document; null when no document is open. */
	public static DataSet current() {
		Document3 document = SelectionManager.getCurrentContext();
		return document == null ? null : document.getDataSet();
	}

	/** Same as {@link #current()}. */
	public static DataSet active() {
		return current();
	}

	// ------------------------------------------------------------------ groups and items

	public Document3 getDocument() {
		return document;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** A new id for an item of the model (the first is 1): above those of its items and of those given before. */
	public int nextItemId() {
		root.forEach(item -> lastItemId = Math.max(lastItemId, item.getId()));
		return ++lastItemId;
	}

	public String getName() {
		return document == null ? root.getName() : document.getEffectiveName();
	}

	/** The root group of the model. */
	public Item3 getRoot() {
		return root;
	}

	/** Same as {@link #getRoot()}. */
	public Item3 getEntries() {
		return root;
	}

	/** Same as {@link #getRoot()}. */
	public Item3 getRootItem() {
		return root;
	}

	/** The node of the root group. */
	public ItemNode<Item3> getRootNode() {
		return rootNode;
	}

	/** The special root {@code source}, created under the root on first use. */
	public Item3 getRootItem(ChangeSource source) {
		if (source == null || source == ChangeSource.NULL) {
			return root;
		}
		return specialRoots.computeIfAbsent(source, s -> {
			Item3 group = new Item3(null, document);
			group.setOrigin(s);
			group.setId(s.getId());
			group.setName(s.getCode(), false);
			root.addChild(group);
			attachNode(group);
			return group;
		});
	}

	/** Gives {@code group}, a new group under the root, its node under the root's node (imports take it as their context). */
	private void attachNode(Item3 group) {
		ItemNode<Item3> node = new ItemNode<>(group);
		node.setItem(group);
		group.setNode(node);
		rootNode.addChild(node);
	}

	/** Same as {@link #getRootItem(ChangeSource)}. */
	public Item3 getItem(ChangeSource source) {
		return getRootItem(source);
	}

	/** The group new items go to; created under the root when {@code create} is set and there is none. */
	public Item3 getDefaultEntry(boolean create) {
		if (defaultEntry == null && create) {
			defaultEntry = new Item3(null, document);
			defaultEntry.setName(getName(), false);
			root.addChild(defaultEntry);
			attachNode(defaultEntry);
		}
		return defaultEntry;
	}

	/** The group new items go to, created when needed. */
	public Item3 getDefaultModel() {
		return getDefaultEntry(true);
	}

	/** The group the user works in: the one set, else the default group when {@code create} is set. */
	public Item3 getPrimary(boolean create) {
		if (primary == null && create) {
			return getDefaultEntry(true);
		}
		return primary;
	}

	public void setPrimary(Item3 primary) {
		this.primary = primary;
	}

	/** The selected group, else the default group when {@code create} is set. */
	public Item3 findItem(boolean create) {
		return selected != null ? selected : getDefaultEntry(create);
	}

	public Item3 getSelected(boolean create) {
		return findItem(create);
	}

	public Item3 getSelection(boolean create) {
		return findItem(create);
	}

	public void setSelected(Item3 group, boolean notify) {
		if (selected != null && selected != group) {
			fallback = selected;
		}
		selected = group;
		if (notify && document != null) {
			document.getChangeSupport().fire(ChangeType.GROUP_SELECTION_MODIFIED, this, false, group);
		}
	}

	/** The group selected before the current one. */
	public Item3 getFallback() {
		return fallback;
	}

	/** Adds {@code group} under the root. */
	public void add(Item3 group, boolean notify) {
		if (group == null) {
			return;
		}
		root.addChild(group);
		if (group.getDocument() == null) {
			group.setDocument(document);
		}
		if (notify && document != null) {
			document.getChangeSupport().fire(ChangeType.GROUP_ADDED, group, false, null);
		}
	}

	/** Adds {@code item} to {@code group}, to the default group when none is given. */
	public void add(Item2 item, Item3 group) {
		if (item == null) {
			return;
		}
		Item3 target = group != null ? group : getDefaultEntry(true);
		target.addItem(item);
		if (document != null) {
			item.setDocument(document);
			document.getChangeSupport().fire(ChangeType.ITEM_ADDED, target, false, item);
		}
	}

	/** Adds {@code item} to the group of {@code node} (the default group when it has none). */
	public void add(Item2 item, ItemNode<?> node) {
		add(item, node != null ? node.getItem() : null);
	}

	/**
	 * Adds the entries to {@code group} (under the root when null): the items into the group, the groups as its
	 * sub-groups.
	 */
	public void add(Item3 group, List<? extends Document2> entries) {
		if (entries == null) {
			return;
		}
		Item3 target = group != null ? group : root;
		for (Document2 entry : entries) {
			if (entry instanceof Item2) {
				add((Item2) entry, target);
			} else if (entry instanceof Item3) {
				if (target == root) {
					add((Item3) entry, true);
				} else {
					target.addChild((Item3) entry);
					if (document != null) {
						document.getChangeSupport().fire(ChangeType.GROUP_ADDED, entry, false, null);
					}
				}
			}
		}
	}

	/** Adds the entries (items and groups) to the group of {@code node} (under the root when it has none). */
	public void add(List<? extends Document2> entries, ItemNode<?> node) {
		add(node != null ? node.getItem() : null, entries);
	}

	/**
	 * Adds {@code item}, placed with its centre at {@code position} (when given), to the group of
	 * {@code node} in the model of the node's document; false when the node belongs to no document.
	 */
	public static boolean add(Item2 item, ItemNode<?> node, MutablePoint3f position) {
		Document3 document = node != null ? node.getDocument() : null;
		if (item == null || document == null) {
			return false;
		}
		if (position != null) {
			item.setCenter(position.x, position.y, position.z, false);
		}
		document.getDataSet().add(item, node);
		return true;
	}

	/**
	 * Inserts {@code item} into the group of {@code parent} (the default group when it has none), at
	 * {@code index} among its items when that is one of them (else last); a {@code hidden} item is
	 * added not visible. {@code filter} holds the options the item was made with: a strict filter
	 * refuses an item that already belongs to a group. False when nothing was inserted.
	 */
	public boolean insertItem(Item2 item, ItemNode<?> parent, Filter2 filter, boolean hidden, int index, Object source) {
		if (item == null || filter != null && filter.isStrictMode() && item.getParent() != null) {
			return false;
		}
		Item3 group = parent != null && parent.getItem() != null ? parent.getItem() : getDefaultEntry(true);
		List<Item2> items = group.getLeafItems();
		Item2 before = index >= 0 && index < items.size() ? items.get(index) : null;
		group.addItem(item);
		if (before != null) {
			if (before.getParent() == group) {
				group.removeItem(before);
				group.addItem(before);
			}
			for (int i = index + 1; i < items.size(); i++) {
				if (items.get(i).getParent() == group) {
					group.removeItem(items.get(i));
					group.addItem(items.get(i));
				}
			}
		}
		if (hidden) {
			item.setVisible(false, false);
		}
		if (document != null) {
			item.setDocument(document);
			document.getChangeSupport().fire(ChangeType.ITEM_ADDED, group, false, item);
		}
		return true;
	}

	/** Moves {@code item} out of its group into the group of {@code target}; false when the target has none. */
	public static boolean moveGroup(Item2 item, ItemNode<?> target) {
		if (item == null || target == null || target.getItem() == null) {
			return false;
		}
		Item3 into = target.getItem();
		Item3 from = item.getParent();
		if (from == into) {
			return false;
		}
		if (from != null) {
			from.removeItem(item);
		}
		into.addItem(item);
		if (into.getDocument() != null) {
			into.getDocument().getChangeSupport().fire(ChangeType.ITEM_MOVED, into, false, item);
		}
		return true;
	}

	/** The group whose id is {@code id}; null when the model has none. */
	public Item3 findById(long id) {
		return findGroup(root, (int) id);
	}

	/** Creates a group named {@code name} under the group with id {@code parentId} (the root when none has it). */
	public ItemNode<Item3> createGroup(String name, int parentId) {
		Item3 parent = findGroup(root, parentId);
		Item3 group = new Item3(null, document);
		group.setName(name, false);
		(parent != null ? parent : root).addChild(group);
		ItemNode<Item3> node = new ItemNode<>(group);
		node.setItem(group);
		group.setNode(node);
		ItemNode<?> parentNode = parent != null && parent.getNode() != null ? parent.getNode() : rootNode;
		parentNode.addChild(node);
		return node;
	}

	/** Creates a group named {@code name} at the {@code depth} of the tree, of the kind {@code kind}. */
	public Item3 addItem(String name, int depth, String kind, Item3 parent) {
		Item3 group = new Item3(null, document);
		group.setName(name, false);
		Item3 target = parent != null ? parent : root;
		for (int i = 0; i < depth && target.getChildCount() > 0; i++) {
			target = target.getChild(target.getChildCount() - 1);
		}
		target.addChild(group);
		return group;
	}

	/** Creates a group named {@code name} for a node under {@code parent}. */
	public ItemNode<Item3> addNode(String name, ItemNode<?> parent) {
		Item3 group = new Item3(null, document);
		group.setName(name, false);
		Item3 parentGroup = parent != null && parent.getItem() != null ? parent.getItem() : root;
		parentGroup.addChild(group);
		ItemNode<Item3> node = new ItemNode<>(group);
		node.setItem(group);
		group.setNode(node);
		(parent != null ? parent : rootNode).addChild(node);
		return node;
	}

	/**
	 * Applies the group of the data set whose key is {@code key} (see {@link Document2#apply(Item3)}) to each of
	 * the {@code leaves} and {@code groups}; with {@code notify} the document's listeners are told the model
	 * changed. False when no group of the data set has that key.
	 */
	public boolean applyTo(List<Item2> leaves, List<Item3> groups, String key, boolean notify) {
		Item3 settings = key != null ? findGroup(root, key) : null;
		if (settings == null) {
			return false;
		}
		if (leaves != null) {
			for (Item2 leaf : leaves) {
				leaf.apply(settings);
			}
		}
		if (groups != null) {
			for (Item3 group : groups) {
				group.apply(settings);
			}
		}
		if (notify && document != null) {
			document.getChangeSupport().fire(ChangeType.SPECIFIC_DATA_MODIFIED, settings, false, null);
		}
		return true;
	}

	/** The group under {@code group} (itself included) whose key is {@code key}; null when none has it. */
	private static Item3 findGroup(Item3 group, String key) {
		if (key.equals(group.getKey())) {
			return group;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			Item3 found = findGroup(group.getChild(i), key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Item3 findGroup(Item3 group, int id) {
		if (group.getId() == id) {
			return group;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			Item3 found = findGroup(group.getChild(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The item at {@code index} among the items of the whole model; null past the last one. */
	public Item2 itemAt(int index) {
		List<Item2> items = root.getLeafItems();
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	/** Removes the groups and items of the model. */
	public void clear() {
		root.clearContents();
		specialRoots.clear();
		defaultEntry = null;
		primary = null;
		selected = null;
		fallback = null;
	}

	// ------------------------------------------------------------------ creating and copying

	/** A new group named {@code name}. */
	public static Item3 createItem(String name) {
		Item3 group = new Item3();
		group.setName(name, false);
		return group;
	}

	/**
	 * A copy of {@code item} named {@code name}: an item of the same type with the same placement,
	 * values and text form, in the same document but in no group yet.
	 */
	public static Item2 copyItem(Item2 item, String name) {
		if (item == null) {
			return null;
		}
		Item2 copy = newInstance(item.getClass(), item.getAppContext(), item.getDocument());
		if (copy == null) {
			return null;
		}
		copy.copySettings(item);
		copy.setName(name, false);
		copy.setDocument(item.getDocument());
		copy.setColor(item.getColor(), false, false);
		copy.assignMatrix(item.getMatrix());
		copy.getProperties().putAll(item.getProperties());
		copy.getAttributes().putAll(item.getAttributes());
		copy.loadProperties(item.getInfoLines(), null);
		// the item's own typed values (its placement and shape), which a new item of its type doesn't have
		item.getPropertyKeys().filter(key -> !(key instanceof ActionKey) && (!(key instanceof CenterKey) || key == CenterKey.MATRIX)).forEach(key -> {
			Object value = item.getValue(key);
			if (value != null && copy.getState(key, value) == AccessMode.ENABLED) {
				copy.setValue(key, value, false);
			}
		});
		copy.initialize();
		return copy;
	}

	private static Item2 newInstance(Class<? extends Item2> type, AppContext appContext, Document3 document) {
		try {
			Constructor<? extends Item2> c = type.getDeclaredConstructor(AppContext.class, Document3.class);
			c.setAccessible(true);
			return c.newInstance(appContext, document);
		} catch (ReflectiveOperationException e) {
			try {
				Constructor<? extends Item2> c = type.getDeclaredConstructor();
				c.setAccessible(true);
				return c.newInstance();
			} catch (ReflectiveOperationException e2) {
				Log.LOG.error(Log.stackTrace(e2));
				return null;
			}
		}
	}

	/** Moves the item of {@code node} into the group of {@code target}; false when either has none. */
	public static boolean transferItem(ItemNode<?> node, ItemNode<?> target, boolean notify, Object context,
			boolean select, Object options) {
		if (node == null || target == null || node.getItem() == null || target.getItem() == null) {
			return false;
		}
		Item3 group = node.getItem();
		Item3 into = target.getItem();
		if (group == into) {
			return false;
		}
		into.addChild(group);
		if (node.getParentNode() != null) {
			node.getParentNode().removeChild(node);
		}
		target.addChild(node);
		if (notify && into.getDocument() != null) {
			into.getDocument().getChangeSupport().fire(ChangeType.ITEM_MOVED, into, false, group);
		}
		if (select) {
			SelectionManager.getInstance().selectObject(group);
		}
		return true;
	}

	// ------------------------------------------------------------------ tests

	/** Whether {@code group} lies in the recycle bin or is locked, so that nothing may be added to it. */
	public static boolean isBlocked(Item3 group) {
		return group != null && (group.isLocked() || ChangeSource.RecycleBin.contains(group));
	}

	/** Whether {@code group} holds the result of a build. */
	public static boolean isManaged(Item3 group) {
		return group != null && group.getBuildResult() != null;
	}

	/** Whether {@code group} is followed by a special root (subscriptions, validation ...). */
	public static boolean isTracked(Item3 group) {
		return group != null && group.getChangeSource() != ChangeSource.NULL.getValue();
	}
}
