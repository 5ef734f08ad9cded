package unnamed;

import java.util.function.Consumer;

import javax.swing.event.EventListenerList;

/**
 * An entry of a document's tree of groups, and the document's {@link Query}: it owns the root node of a tree of {@link ItemNode}s,
 * makes nodes (with their groups), finds them by path or name, links nodes and tells the document's
 * listeners about changes of the tree.
 * <p>
 * The static values are settings of the trees (read and written by the settings).
 */
public class DelegatingEntry extends Query {

	/** Growth factor of the tree's node pool (a setting). */
	public static double factor = 2.0;
	/** Smallest number of nodes kept in the pool (a setting). */
	public static int minSize = 16;
	/** Largest number of nodes kept in the pool (a setting). */
	public static int maxSize = 4096;

	private final boolean readOnly;
	private final ItemNode<?> root;
	private CampaignItem scene;
	private MenuProvider target;
	private final EventListenerList groupListeners = new EventListenerList();

	/**
	 * @param readOnly whether the tree may not be changed by the user
	 * @param owner    what the tree shows: a group (its node becomes the root), a node, or nothing
	 *                 (a new empty group is the root)
	 */
	public DelegatingEntry(boolean readOnly, Object owner) {
		this.readOnly = readOnly;
		if (owner instanceof ItemNode<?> node) {
			this.root = node;
		} else if (owner instanceof Item3 group) {
			ItemNode<?> node = group.getNode();
			if (node == null) {
				ItemNode<Item3> made = new ItemNode<>(group);
				group.setNode(made);
				node = made;
			}
			this.root = node;
		} else {
			Item3 group = new Item3();
			ItemNode<Item3> made = new ItemNode<>(group);
			group.setNode(made);
			this.root = made;
		}
		if (root.getEntry() == null) {
			root.setEntry(this);
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public ItemNode<?> getRoot() {
		return root;
	}

	/** The document of the tree's root group. */
	public Document3 getDocument() {
		Item3 group = root.getItem();
		return group == null ? null : group.getDocument();
	}

	/** The provider that stands for the tree in menus: the one set, else the root node. */
	public MenuProvider getTarget() {
		return target != null ? target : root;
	}

	public void setTarget(MenuProvider target) {
		this.target = target;
	}

	/** The campaign item (scene) the tree belongs to; null when none was set. */
	public CampaignItem getScene() {
		return scene;
	}

	public void setScene(CampaignItem scene) {
		this.scene = scene;
	}

	/** The chunk layer that holds the scene items of the tree, made on first use. */
	@Override
	public ChunkLayer getLayer() {
		if (super.getChunkLayer() == null) {
			setLayer(new ChunkLayer((BoundingBox2) null, ChunkLayer.unitScale, getDocument()));
		}
		return super.getChunkLayer();
	}

	@Override
	public ChunkLayer getChunkLayer() {
		return getLayer();
	}

	// ------------------------------------------------------------------ nodes

	/** Gives each group of the tree's root to {@code action}. */
	public void forEachItem(Consumer<? super Item3> action) {
		Item3 group = root.getItem();
		if (group != null) {
			group.forEachGroup(action);
		}
	}

	/** Makes a node and its group named {@code name} under the node of the group with id {@code parentId}. */
	public ItemNode<Item3> createNode(String name, int kind, long parentId, Object value) {
		ItemNode<?> parent = findById(root, parentId);
		if (parent == null) {
			parent = root;
		}
		Item3 group = new Item3(null, getDocument());
		group.setName(name, false);
		if (parent.getItem() != null) {
			parent.getItem().addChild(group);
		}
		ItemNode<Item3> node = new ItemNode<>(group);
		node.setTarget(value);
		group.setNode(node);
		parent.addChild(node);
		return node;
	}

	private static ItemNode<?> findById(ItemNode<?> node, long id) {
		if (node.getItem() != null && node.getItem().getId() == id) {
			return node;
		}
		for (ItemNode<?> child : node.getChildren()) {
			ItemNode<?> found = findById(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A new group with the id {@code id}. */
	public Document2 createItem(int id) {
		Item3 group = new Item3(null, getDocument());
		group.setId(id);
		return group;
	}

	/** A new group with the id {@code id}, under the tree's root group. */
	public Document2 createDocument(long id) {
		Item3 group = (Item3) createItem((int) id);
		if (root.getItem() != null) {
			root.getItem().addChild(group);
		}
		return group;
	}

	/** The node whose group is named {@code name} below the root; made when {@code create} is true. */
	public ItemNode<?> lookup(String name, Boolean create) {
		ItemNode<?> found = findByName(root, name);
		if (found == null && Boolean.TRUE.equals(create)) {
			return root.resolve(new String[] { name }, true, true, false, false);
		}
		return found;
	}

	private static ItemNode<?> findByName(ItemNode<?> node, String name) {
		if (node.getItem() != null && name != null && name.equals(node.getItem().getName())) {
			return node;
		}
		for (ItemNode<?> child : node.getChildren()) {
			ItemNode<?> found = findByName(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The node whose group has the key {@code key}; null when there is none. */
	public ItemNode<?> resolveNode(String key) {
		return findByKey(root, key);
	}

	private static ItemNode<?> findByKey(ItemNode<?> node, String key) {
		if (node.getItem() != null && node.getItem().getKey().equals(key)) {
			return node;
		}
		for (ItemNode<?> child : node.getChildren()) {
			ItemNode<?> found = findByKey(child, key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Links {@code copy} to the group of {@code source}, which it was made from. */
	public void link(ItemNode<?> source, ItemNode<?> copy, boolean notify) {
		if (source == null || copy == null) {
			return;
		}
		copy.setTarget(source.getItem());
		if (notify) {
			fireChange(ChangeType.STRUCTURE_MODIFIED, copy, false, source);
		}
	}

	// ------------------------------------------------------------------ changes

	/** Tells the listeners of the tree's document that {@code type} changed on {@code node}. */
	public void fireChange(ChangeType type, ItemNode<?> node, boolean light, Object payload) {
		Document3 document = getDocument();
		if (document != null) {
			document.getChangeSupport().fire(type, node, light, payload);
		}
	}

	public void notifyChange(ChangeType type, ItemNode<?> node, boolean light) {
		fireChange(type, node, light, null);
	}

	// ------------------------------------------------------------------ changes of the groups

	/** Registers {@code listener} for the changes of the structure of the groups. */
	public void addStructureListener(ChangeListener3 listener) {
		groupListeners.add(ChangeListener3.class, listener);
	}

	public void removeStructureListener(ChangeListener3 listener) {
		groupListeners.remove(ChangeListener3.class, listener);
	}

	/** Registers {@code listener} for the changes of the groups that need no reload. */
	public void addSilentListener(ChangeListener4 listener) {
		groupListeners.add(ChangeListener4.class, listener);
	}

	public void removeSilentListener(ChangeListener4 listener) {
		groupListeners.remove(ChangeListener4.class, listener);
	}

	/** Sends the change of the structure of the groups {@code event} to the structure listeners. */
	public void dispatch(ChangeEvent5 event) {
		if (event == null) {
			return;
		}
		for (ChangeListener3 listener : groupListeners.getListeners(ChangeListener3.class)) {
			listener.handleStructureChange(event);
		}
	}

	/** Sends the change {@code change} to the listeners of the changes that need no reload. */
	public void dispatch(ChangeObserver change) {
		if (change == null) {
			return;
		}
		for (ChangeListener4 listener : groupListeners.getListeners(ChangeListener4.class)) {
			listener.handle(change);
		}
	}
}
