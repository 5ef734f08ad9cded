package unnamed;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.jogamp.java3d.BranchGroup;

import javafx.util.Pair;

import geometry.MapScale;
import geometry.Matrix4;

/**
 * A group of a document's item model (a layer, a folder of the site structure, an entry of a data
 * set): it holds leaf items ({@link Item2}) and sub-groups, and gives its display flags, colour and
 * transform to them.
 * <p>
 * The {@code forEach...} methods visit the content: {@link #forEachItem}, {@link #forEachEntry} the
 * direct items; {@link #forEachChild} the direct sub-groups, {@link #forEachGroup} the groups of the whole sub-tree;
 * {@link #forEach}, {@link #forEachNode}, {@link #forEachMember}, {@link #forEachDescendant} and
 * {@link #visitAll} the items of the whole sub-tree.
 */
public class Item3 extends Item6 implements Item, Category3 {

	private final List<Item2> items = new ArrayList<>();
	/** The choice made among the group's items ({@link #getChoices()}); null before one is made. */
	private Pair<?, ?> choice;
	private final List<Item3> groups = new ArrayList<>();
	private final List<ItemNode> entryNodes = new ArrayList<>();

	private Matrix4 transform;
	private ItemNode node;
	private ItemNode rootNode;
	private DataSet data;
	private BuildResult buildResult;
	private ChangeSource status;
	private ChangeSource origin;
	private Ticket ticket;
	private Object share;
	private TypedValue link;
	private String content;
	private String text;
	private String reference;
	private Date originDate;
	private Date updateDate;
	private Resolution resolution = Resolution.NONE;
	private String exportedPath;
	private String exportedKey;
	private String exportedNote;
	private String exportedTitle;
	private final Map<ControlType, Object> controls = new EnumMap<>(ControlType.class);
	private AtomicLong progressCounter;
	private int progressTotal;
	private int level;
	private int progress;
	private int permissions = ~0;
	private boolean busy;
	private boolean checked;
	private boolean hidden;
	private boolean fixed;
	private boolean deleted;
	private boolean archived;
	private boolean finished = true;
	private boolean folder;
	private boolean frozen;
	private boolean shareable;
	private boolean active = true;
	private BranchGroup sceneNode;

	public Item3() {
		this(null, null);
	}

	public Item3(AppContext appContext) {
		this(appContext, null);
	}

	public Item3(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	@Override
	public boolean isItem() {
		return false;
	}

	public boolean isGroup() {
		return true;
	}

	@Override
	public boolean acceptsChild(AbstractTreeNode child) {
		return child instanceof Document2 && child != this && !isReadOnly();
	}

	// ------------------------------------------------------------------ lookups

	/** The group below {@code root} reached by the names of {@code path}; null when there is none. */
	public static Item3 findByPath(Item3 root, Path path) {
		if (root == null || path == null) {
			return null;
		}
		Item3 current = root;
		for (Path part : path) {
			Item3 next = null;
			for (Item3 group : current.groups) {
				if (part.toString().equals(group.getName())) {
					next = group;
					break;
				}
			}
			if (next == null) {
				return null;
			}
			current = next;
		}
		return current;
	}

	/** A group holding the values of {@code record} as its free properties. */
	public static Item3 fromPropertyStore(PropertyStore record) {
		Item3 item = new Item3();
		if (record != null) {
			PropertyBag bag = item.getProperties();
			for (Map.Entry<Object, Object> e : record.entrySet()) {
				bag.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
		return item;
	}

	/** The free properties of the group as a record. */
	public PropertyStore toPropertyStore() {
		PropertyStore record = new PropertyStore();
		for (Map.Entry<Object, Object> e : getProperties().entrySet()) {
			record.put(e.getKey(), e.getValue());
		}
		return record;
	}

	/** The group's items offered for a choice: for each, its key in the data system (null when it has none) and its name. */
	public List<Pair<?, ?>> getChoices() {
		List<Pair<?, ?>> choices = new ArrayList<>(items.size());
		for (Item2 item : items) {
			choices.add(new Pair<>(item.getKey(), item.getName()));
		}
		return choices;
	}

	/** The choice made among {@link #getChoices()}; null when none was made. */
	public Pair<?, ?> getChoice() {
		return choice;
	}

	public void setChoice(Pair<?, ?> choice) {
		this.choice = choice;
	}

	/**
	 * Writes the group's free properties to the writer's stream: the writer's header and version, then the
	 * number of properties and each key and value as text. {@link #read} reads them back.
	 */
	public void write(StateWriter writer) throws IOException {
		DataOutputStream out = writer.getStream();
		out.writeUTF(String.valueOf(writer.getHeader()));
		out.writeUTF(String.valueOf(writer.getVersion()));
		PropertyStore record = toPropertyStore();
		out.writeInt(record.size());
		for (Map.Entry<Object, Object> e : record.entrySet()) {
			out.writeUTF(String.valueOf(e.getKey()));
			out.writeUTF(String.valueOf(e.getValue()));
		}
	}

	/**
	 * The free properties of a group as {@link #write} wrote them; the stream must start with {@code header}
	 * (any version is read).
	 */
	public static PropertyStore read(DataInputStream in, String header, String version) throws IOException {
		String written = in.readUTF();
		if (!String.valueOf(header).equals(written)) {
			throw new StreamCorruptedException();
		}
		in.readUTF();
		int count = in.readInt();
		PropertyStore record = new PropertyStore();
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			record.put(key, in.readUTF());
		}
		return record;
	}

	/** The items of {@code element}: its own items when it is a group, else the element itself. */
	public static List<Item2> itemsOf(Document2 element) {
		List<Item2> list = new ArrayList<>();
		if (element instanceof Item3 group) {
			list.addAll(group.items);
		} else if (element instanceof Item2 item) {
			list.add(item);
		}
		return list;
	}

	/** Whether {@code node} is a group right under the root of its tree. */
	public static boolean isTopLevel(AbstractTreeNode node) {
		return node instanceof Item3 group && group.isTopLevel();
	}

	public boolean isTopLevel() {
		return getParent() != null && getParent().getParent() == null;
	}

	/** The group right under the root that holds this group; the group itself at the top. */
	public Item3 getTopGroup() {
		Item3 top = this;
		while (top.getParent() != null && top.getParent().getParent() != null) {
			top = top.getParent();
		}
		return top;
	}

	public Item3 getParentGroup() {
		return getParent();
	}

	/** The next sibling group; null for the last one. */
	public Item3 getNext() {
		Item3 p = getParent();
		if (p == null) {
			return null;
		}
		int index = p.groups.indexOf(this);
		return index >= 0 && index + 1 < p.groups.size() ? p.groups.get(index + 1) : null;
	}

	/** The items of the group whose type id is in {@code typeIds}; all of them when it is null. */
	public List<Item2> getItems(List<Integer> typeIds) {
		List<Item2> list = new ArrayList<>();
		for (Item2 item : items) {
			if (typeIds == null || typeIds.contains(item.getTypeId())) {
				list.add(item);
			}
		}
		return list;
	}

	/** The items of the whole sub-tree. */
	public List<Item2> getLeafItems() {
		List<Item2> list = new ArrayList<>();
		forEach(list::add);
		return list;
	}

	public List<Item2> getChildren() {
		return Collections.unmodifiableList(items);
	}

	/** The sub-group at {@code index}. */
	public Item3 getChild(int index) {
		return groups.get(index);
	}

	/** The number of sub-groups. */
	public int getChildCount() {
		return groups.size();
	}

	public int getChildGroupCount() {
		return groups.size();
	}

	/** The number of items of the group. */
	public int getCount() {
		return items.size();
	}

	/** The items of the group as a stream. */
	public java.util.stream.Stream<Item2> streamItems() {
		return new ArrayList<>(items).stream();
	}

	/** Moves the group of {@code node} into the group of {@code target}, as its last sub-group. */
	public boolean moveNode(ItemNode<?> node, ItemNode<?> target, boolean notify) {
		if (node == null || target == null || node.getItem() == null || target.getItem() == null) {
			return false;
		}
		target.getItem().addChild(node.getItem());
		target.addChild(node);
		if (notify) {
			fireChange(ChangeType.ITEM_MOVED, false);
		}
		return true;
	}

	public int indexOfItem(Item2 item) {
		return items.indexOf(item);
	}

	/** The elements of the sub-tree, groups and items, for a visitor. */
	public Descendants getDescendants() {
		return new Descendants(this);
	}

	/** The elements of a sub-tree, visited depth first. */
	public static final class Descendants {
		private final Item3 root;

		Descendants(Item3 root) {
			this.root = root;
		}

		/** Gives each group below the root and each item of the sub-tree to {@code visitor}. */
		public void visit(Consumer<? super Document2> visitor) {
			root.visitTree(visitor);
		}
	}

	private void visitTree(Consumer<? super Document2> visitor) {
		for (Item2 item : new ArrayList<>(items)) {
			visitor.accept(item);
		}
		for (Item3 group : new ArrayList<>(groups)) {
			visitor.accept(group);
			group.visitTree(visitor);
		}
	}

	// ------------------------------------------------------------------ visiting

	/** Gives each item of the whole sub-tree to {@code action}. */
	public void forEach(Consumer<? super Item2> action) {
		for (Item2 item : new ArrayList<>(items)) {
			action.accept(item);
		}
		for (Item3 group : new ArrayList<>(groups)) {
			group.forEach(action);
		}
	}

	/** Gives each item of the group to {@code action}. */
	public void forEachItem(Consumer<? super Item2> action) {
		for (Item2 item : new ArrayList<>(items)) {
			action.accept(item);
		}
	}

	public void forEachEntry(Consumer<? super Item2> action) {
		forEachItem(action);
	}

	/** Gives each sub-group to {@code action}. */
	public void forEachChild(Consumer<? super Item3> action) {
		for (Item3 group : new ArrayList<>(groups)) {
			action.accept(group);
		}
	}

	/** Gives each group of the whole sub-tree to {@code action}, depth first. */
	public void forEachGroup(Consumer<? super Item3> action) {
		for (Item3 group : new ArrayList<>(groups)) {
			action.accept(group);
			group.forEachGroup(action);
		}
	}

	public void forEachNode(Consumer<? super Item2> action) {
		forEach(action);
	}

	public void forEachMember(Consumer<? super Item2> action) {
		forEach(action);
	}

	public void forEachDescendant(Consumer<? super Item2> action) {
		forEach(action);
	}

	public void visitAll(Consumer<? super Item2> action) {
		forEach(action);
	}

	// ------------------------------------------------------------------ content

	/** Adds {@code item} to the group, before {@code before} when that is an item of the group. */
	public void insertItem(Item2 item, Item3 before) {
		if (item == null) {
			return;
		}
		items.remove(item);
		items.add(item);
		item.setParent(this);
		if (item.getDocument() == null) {
			item.setDocument(getDocument());
		}
	}

	public void addItem(Item2 item) {
		insertItem(item, null);
	}

	public void addEntry(Item2 item) {
		insertItem(item, null);
	}

	public void addChild(Item2 item) {
		insertItem(item, null);
	}

	/** Adds {@code group} as the last sub-group. */
	public void addChild(Item3 group) {
		if (group == null || group == this) {
			return;
		}
		for (Item3 g = getParent(); g != null; g = g.getParent()) {
			if (g == group) {
				return;
			}
		}
		if (group.getParent() != null) {
			group.getParent().groups.remove(group);
		}
		groups.add(group);
		group.setParent(this);
		if (group.getDocument() == null) {
			group.setDocument(getDocument());
		}
	}

	public void appendSubItem(Item3 group) {
		addChild(group);
	}

	public boolean removeItem(Item2 item) {
		if (items.remove(item)) {
			item.setParent(null);
			return true;
		}
		return false;
	}

	/** Removes the items and sub-groups of the group. */
	public void clearContents() {
		for (Item2 item : items) {
			item.setParent(null);
		}
		for (Item3 group : groups) {
			group.setParent(null);
		}
		items.clear();
		groups.clear();
		fireChange(ChangeType.STRUCTURE_MODIFIED, false);
	}

	// ------------------------------------------------------------------ display flags

	/** The flag of the items when all have the same, null when they differ; the group's own without items. */
	private Boolean common(java.util.function.Predicate<Item2> flag, boolean own) {
		if (items.isEmpty()) {
			return own;
		}
		boolean first = flag.test(items.get(0));
		for (Item2 item : items) {
			if (flag.test(item) != first) {
				return null;
			}
		}
		return first;
	}

	public Boolean getDrawn() {
		return common(Item2::isDrawn, isDrawn());
	}

	public Boolean getDrawnIn3D() {
		return common(Item2::isDrawnIn3D, isDrawnIn3D());
	}

	public Boolean getDrawnInMap() {
		return common(Item2::isDrawnInMap, isDrawnInMap());
	}

	public Boolean getLocked() {
		return common(Item2::isLocked, isLocked());
	}

	public Boolean getHidden() {
		return common(item -> !item.isVisible(), isHidden());
	}

	/** Sets the given flags (null leaves a flag as it is) on the group and on its items. */
	public void applyFlags(Boolean drawnIn3D, Boolean drawnInMap, Boolean drawn, Boolean locked, Boolean hidden, boolean notify) {
		if (drawnIn3D != null) {
			setDrawnIn3D(drawnIn3D, false);
		}
		if (drawnInMap != null) {
			setDrawnInMap(drawnInMap, false);
		}
		if (drawn != null) {
			setDrawn(drawn, false);
		}
		if (locked != null) {
			setLocked(locked);
		}
		if (hidden != null) {
			this.hidden = hidden;
		}
		for (Item2 item : items) {
			if (drawnIn3D != null) {
				item.setDrawnIn3D(drawnIn3D, false);
			}
			if (drawnInMap != null) {
				item.setDrawnInMap(drawnInMap, false);
			}
			if (drawn != null) {
				item.setDrawn(drawn, false);
			}
			if (locked != null) {
				item.setLocked(locked);
			}
			if (hidden != null) {
				item.setVisible(!hidden, false);
			}
		}
		if (notify) {
			fireChange(ChangeType.GROUP_DRAWN_MODIFIED, false);
		}
	}

	public boolean isHidden() {
		return hidden;
	}

	/** Whether the group keeps its place (it can't be moved or removed). */
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	@Override
	public void setColor(java.awt.Color color) {
		super.setColor(color, true, false);
	}

	// ------------------------------------------------------------------ transform and bounds

	/** The transform of the group in its parent group: the identity unless one was set. */
	@Override
	public Matrix4 getTransform() {
		Matrix4 m = new Matrix4();
		if (transform != null) {
			m.set(transform);
		} else {
			m.setIdentity();
		}
		return m;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform == null ? null : new Matrix4(transform);
		fireChange(ChangeType.MATRIX_MODIFIED, false);
	}

	/** The bounds of the items of the sub-tree; null when none has bounds. */
	public BoundingBox2 getBounds() {
		BoundingBox2 box = null;
		for (Item2 item : getLeafItems()) {
			BoundingBox2 b = item.getBounds();
			if (BoundingBox2.isValid(b)) {
				if (box == null) {
					box = new BoundingBox2();
				}
				box.include(b.getMin().x, b.getMin().y, b.getMin().z);
				box.include(b.getMax().x, b.getMax().y, b.getMax().z);
			}
		}
		return box;
	}

	/** The markers of the items of the sub-tree. */
	public List<Marker3> getMarkers() {
		List<Marker3> markers = new ArrayList<>();
		for (Item2 item : getLeafItems()) {
			markers.addAll(item.getMarkers());
		}
		return markers;
	}

	public BranchGroup getSceneNode() {
		return sceneNode;
	}

	public void setSceneNode(BranchGroup sceneNode) {
		this.sceneNode = sceneNode;
	}

	// ------------------------------------------------------------------ model links

	/** The document whose model holds the group. */
	public Document3 getCollection() {
		return getDocument();
	}

	public Document3 getDispatcher() {
		return getDocument();
	}

	/** The listeners of the group's document; null while the group has no document. */
	public ChangeSupport getListeners() {
		return getDocument() == null ? null : getDocument().getChangeSupport();
	}

	public DataSet getData() {
		if (data != null) {
			return data;
		}
		return getDocument() == null ? null : getDocument().getDataSet();
	}

	public void setData(DataSet data) {
		this.data = data;
	}

	@Override
	public DataSet getSession() {
		return getData();
	}

	public ItemNode getNode() {
		return node;
	}

	public void setNode(ItemNode node) {
		this.node = node;
		if (node != null && !entryNodes.contains(node)) {
			entryNodes.add(node);
		}
	}

	/** The root node of the group's content: the one set, else its node. */
	public ItemNode getRootNode() {
		return rootNode != null ? rootNode : node;
	}

	public void setRootNode(ItemNode rootNode) {
		this.rootNode = rootNode;
	}

	/** Same as {@link #getRootNode()}. */
	public ItemNode getRoot() {
		return getRootNode();
	}

	/** The nodes that show the group. */
	public List<ItemNode> getEntryNodes() {
		return entryNodes;
	}

	/** The factory of the nodes of the group's document. */
	public ItemNode getNodeFactory() {
		return getRootNode();
	}

	public BuildResult getBuildResult() {
		return buildResult;
	}

	public void setBuildResult(BuildResult buildResult) {
		this.buildResult = buildResult;
	}

	// ------------------------------------------------------------------ status

	/** The value of the special root (recycle bin, subscriptions ...) that holds the group; 0 for none. */
	public int getChangeSource() {
		for (Item3 g = this; g != null; g = g.getParent()) {
			if (g.origin != null) {
				return g.origin.getValue();
			}
		}
		return ChangeSource.NULL.getValue();
	}

	/** Marks the group as the special root {@code source}. */
	public void setOrigin(ChangeSource source) {
		this.origin = source;
	}

	public ChangeSource getOrigin() {
		return origin != null ? origin : ChangeSource.NULL;
	}

	/** The id of the parent group; 0 at the top. */
	public int getParentId() {
		return getParent() == null ? 0 : getParent().getId();
	}

	/** The code of the kind of the group (the kind of its special root). */
	public String getKind() {
		return getOrigin().getCode();
	}

	public int getLevel() {
		return level != 0 ? level : getDepth();
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** The depth of the group below the special root {@code source}; -1 when it is not below it. */
	public int getLevel(ChangeSource source) {
		int depth = 0;
		for (Item3 g = this; g != null; g = g.getParent()) {
			if (g.origin == source) {
				return depth;
			}
			depth++;
		}
		return -1;
	}

	private int getDepth() {
		int depth = 0;
		for (Item3 g = getParent(); g != null; g = g.getParent()) {
			depth++;
		}
		return depth;
	}

	public ChangeSource getStatus() {
		return status != null ? status : ChangeSource.NULL;
	}

	public void setStatus(int value) {
		status = ChangeSource.NULL;
		for (ChangeSource source : ChangeSource.values()) {
			if (source.getValue() == value) {
				status = source;
			}
		}
	}

	public int getStatus(ChangeSource source) {
		return getStatus() == source ? 1 : 0;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.finished = progress >= 100;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	@Override
	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public boolean isShareable() {
		return shareable;
	}

	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}

	public Object getShare() {
		return share;
	}

	public void setShare(Object share) {
		this.share = share;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Whether the group grants permission bit {@code permission}. */
	public boolean hasPermission(int permission) {
		return (permissions & (1 << permission)) != 0;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	/** Whether the group holds a list assembly (items that are exported together). */
	public boolean hasListAssembly() {
		return !items.isEmpty() && buildResult != null;
	}

	public TypedValue getLink() {
		return link;
	}

	public void setLink(TypedValue link) {
		this.link = link;
		fireChange(ChangeType.HYPERLINK_MODIFIED, false);
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	// ------------------------------------------------------------------ texts and dates

	public String getContent() {
		return content != null ? content : getName();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getText() {
		return text != null ? text : getDisplayName();
	}

	public void setText(String text, boolean notify) {
		this.text = text;
		if (notify) {
			fireChange(ChangeType.NAME_MODIFIED, false);
		}
	}

	/** The name of the group that holds this group; its own name at the top. */
	public String getGroupName() {
		return getParent() == null ? getName() : getParent().getName();
	}

	/** The names of the groups from the top down to {@code element}'s group, each followed by a slash. */
	public String getPathPrefix(Document2 element, boolean withSelf) {
		StringBuilder prefix = new StringBuilder();
		List<String> names = new ArrayList<>();
		for (Item3 g = withSelf ? this : getParent(); g != null; g = g.getParent()) {
			names.add(0, g.getName());
		}
		for (String n : names) {
			prefix.append(n).append('/');
		}
		return prefix.toString();
	}

	/** The free property {@code key} as text. */
	public String getProperty(PropertyKey3 key) {
		Object value = getValue(key);
		return value == null ? null : value.toString();
	}

	/** The free attributes of the group. */
	public PropertyBag getMetadata() {
		return getAttributes();
	}

	public Date getOriginDate() {
		return originDate != null ? originDate : getCreatedDate();
	}

	public void setOriginDate(Date originDate) {
		this.originDate = originDate;
	}

	public Date getUpdateDate() {
		return updateDate != null ? updateDate : getModifiedDate() != null ? getModifiedDate() : getCreatedDate();
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/** Reads the group's values back from {@code other}. */
	public void refresh(Item3 other) {
		if (other == null) {
			return;
		}
		getProperties().putAll(other.getProperties());
		getAttributes().putAll(other.getAttributes());
		fireChange(ChangeType.GROUP_MODIFIED_LIGHT, true);
	}

	/** Tells the listeners that {@code type} changed on the group, in the given scope. */
	public void notifyChange(ChangeType type, boolean light, ChangeScope scope) {
		fireChange(type, light);
	}

	/** The handler that answers named queries on the group (its methods and fields): its element node. */
	public Clickable getHandler() {
		return new ElementNode(null, this);
	}

	// ------------------------------------------------------------------ export, status and controls

	/** A group for the subscription entry {@code entry} found at {@code path}. */
	public static Item3 fromEntry(Entry entry, Path path) {
		Item3 group = new Item3();
		String name = path != null && path.getFileName() != null ? path.getFileName().toString()
				: entry != null ? entry.getDescription() : null;
		group.setName(name, false);
		if (entry != null) {
			group.setReference(entry.getId());
			group.setOriginDate(new Date(entry.getTime()));
			group.setFrozen(!entry.isEnabled());
		}
		return group;
	}

	/** The state of the group's last check against its source. */
	public Resolution getResolution() {
		return resolution;
	}

	public void setResolution(Resolution resolution, boolean notify) {
		if (this.resolution == resolution) {
			return;
		}
		this.resolution = resolution;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	/** Notes that the group was exported to {@code path} under {@code exportKey}, with the check state {@code resolution}. */
	public void markExported(Resolution resolution, String path, String exportKey, String note, String title) {
		exportedPath = path;
		exportedKey = exportKey;
		exportedNote = note;
		exportedTitle = title;
		setResolution(resolution, false);
		fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
	}

	/** The path the group was last exported to; null before its first export. */
	public String getExportedPath() {
		return exportedPath;
	}

	/** The key of the group's last export; null before its first export. */
	public String getExportedKey() {
		return exportedKey;
	}

	public String getExportedNote() {
		return exportedNote;
	}

	public String getExportedTitle() {
		return exportedTitle;
	}

	/** The control of kind {@code type} shown for the group (a button of its row); null when none was set. */
	public Object getControl(ControlType type) {
		return controls.get(type);
	}

	public void setControl(ControlType type, Object control) {
		if (control == null) {
			controls.remove(type);
		} else {
			controls.put(type, control);
		}
	}

	/** The text shown for the group in the tables: its display name. */
	public Object getDisplayValue() {
		return getDisplayName();
	}

	/** What the tree shows beside the group: its colour (none when it has none). */
	public Object getIndicator() {
		return getColor();
	}

	/** The index of the group among the groups of its parent; -1 for a root group. */
	public int getIndex() {
		Item3 group = getParentGroup();
		if (group == null) {
			return -1;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChild(i) == this) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the group's content is loaded: it is not busy and holds items. */
	public boolean isLoaded() {
		return !isBusy() && getCount() > 0;
	}

	/** The stamp of the group's last change (its update time in milliseconds). */
	public long getChangeStamp() {
		Date date = getUpdateDate();
		return date != null ? date.getTime() : 0L;
	}

	/** The matrix of the group's handle: its transform. */
	public Matrix4 getHandleMatrix() {
		return getTransform();
	}

	/** Starts counting the progress of a job over the group: {@code counter} from 0 up to {@code total} steps. */
	public void resetProgress(AtomicLong counter, int total) {
		progressCounter = counter != null ? counter : new AtomicLong();
		progressCounter.set(0L);
		progressTotal = total;
		setProgress(0);
	}

	/** The counter of the job over the group started by {@link #resetProgress(AtomicLong, int)}; null before. */
	public AtomicLong getProgressCounter() {
		return progressCounter;
	}

	public int getProgressTotal() {
		return progressTotal;
	}

	/** Adds the relocations of the files of the group's items (see {@link Item2#collectRelocations}). */
	public void collectRelocations(Map<Path, Path> relocations, File sourceFile, Path target, Path baseDir, boolean replace) {
		forEachItem(item -> item.collectRelocations(relocations, sourceFile, target, baseDir, replace));
	}

	/** Writes the group's name, then each of its items with its header. */
	public void writeWithHeader(BufferedWriter writer) throws IOException {
		writer.write(getDisplayName());
		writer.newLine();
		for (Item2 item : getChildren()) {
			item.writeWithHeader(writer);
		}
	}

	/** The group's detailed report lines: its name, then those of its items and of its sub-groups, one level deeper. */
	@Override
	public void appendLines(List<String> lines, int depth, Document2 root, List<java.awt.Color> colors, MapScale scale) {
		super.appendLines(lines, depth, root, colors, scale);
		for (Item2 item : getChildren()) {
			item.appendLines(lines, depth + 1, root, colors, scale);
		}
		forEachChild(group -> group.appendLines(lines, depth + 1, root, colors, scale));
	}

	/** The group's summary report lines: its name, then those of its items and of its sub-groups, one level deeper. */
	@Override
	public void appendReportLines(List<String> lines, int depth, Document2 root, MapScale scale, String label,
			boolean explicitSave) {
		super.appendReportLines(lines, depth, root, scale, label, explicitSave);
		for (Item2 item : getChildren()) {
			item.appendReportLines(lines, depth + 1, root, scale, label, explicitSave);
		}
		forEachChild(group -> group.appendReportLines(lines, depth + 1, root, scale, label, explicitSave));
	}
}
