package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import geometry.Matrix4;
import geometry.Matrix4Double;

/**
 * An item of a campaign (a survey of a site): a level, a key plan or a scan page of the site
 * structure, with its label and texts, its altitude, its date, its selection frame, the attributes
 * placed on it and its child items. A campaign item can be edited on a copy: {@link #activate()}
 * keeps the state, {@link #copyState(CampaignItem)} restores it.
 */
public class CampaignItem extends Settings4 implements MenuProvider, NavigableNode, AxisSpec {

	/** Keys of the lookup of the site structure; none unless set. */
	private static String[] lookupKeys;

	protected ScanPage scanPage;
	protected boolean enabled = true;

	private InfoList info;
	private CampaignItem parent;
	private final List<CampaignItem> children = new ArrayList<>();
	private final List<Attribute> attributes = new ArrayList<>();
	private final List<NodeWrapper> wrappers = new ArrayList<>();
	private final Set<PropertyKey3> valueKeys = new LinkedHashSet<>();
	private List<String> items = new ArrayList<>();
	private String label;
	private String text;
	private String key;
	private String filePath;
	private Path baseDir;
	private Path image;
	private Document3 campaign;
	private XmlSettings settings;
	private ItemKind kind = ItemKind.UNDEFINED;
	private Matrix4 selection;
	private Date date;
	private double altitude;
	private double scale = 1.0;
	private boolean dirty;
	private boolean needsUpdate;
	private boolean available = true;
	private boolean selected;

	public CampaignItem() {
	}

	public CampaignItem(InfoList info, String label, ScanPage page) {
		this.info = info;
		this.label = label;
		this.name = label == null ? "" : label;
		this.scanPage = page;
		if (info != null) {
			this.campaign = info.getDocument();
		}
	}

	/** A copy of {@code other}'s state. */
	public CampaignItem(CampaignItem other) {
		copyState(other);
	}

	public static String[] lookupKeys() {
		return lookupKeys;
	}

	public static void setLookupKeys(String[] keys) {
		lookupKeys = keys;
	}

	// ------------------------------------------------------------------ state

	/** Takes over the state of {@code other}: texts, altitude, date, selection and page. */
	public void copyState(CampaignItem other) {
		if (other == null) {
			return;
		}
		copySettings(other);
		this.info = other.info;
		this.label = other.label;
		this.text = other.text;
		this.key = other.key;
		this.items = new ArrayList<>(other.items);
		this.altitude = other.altitude;
		this.scale = other.scale;
		this.date = other.date;
		this.selection = other.selection == null ? null : new Matrix4(other.selection);
		this.scanPage = other.scanPage;
		this.campaign = other.campaign;
		this.kind = other.kind;
		setDescription(other.getDescription());
	}

	/** Whether {@code other} has the same texts, altitude, date and selection as this item. */
	public boolean hasSameState(CampaignItem other) {
		return other != null && Objects.equals(label, other.label) && Objects.equals(text, other.text)
				&& Objects.equals(key, other.key) && Objects.equals(items, other.items) && altitude == other.altitude
				&& Objects.equals(date, other.date) && Objects.equals(selection, other.selection)
				&& Objects.equals(getDescription(), other.getDescription());
	}

	/** Computes whether the item is enabled. */
	public boolean computeEnabled() {
		return enabled;
	}

	/** Starts editing the item; false when it can't be edited. */
	public boolean activate() {
		if (!isEditable()) {
			return false;
		}
		setDirty(false);
		return true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (dirty) {
			setModified(true);
		}
	}

	public boolean isNeedsUpdate() {
		return needsUpdate;
	}

	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}

	/** Takes the pending changes: the item is clean and up to date again. */
	public void applyChanges() {
		needsUpdate = false;
		setDirty(false);
	}

	public void apply() {
		applyChanges();
		refresh();
	}

	/** Tells the document that the item changed. */
	public void refresh() {
		Document3 document = getDocument();
		if (document != null) {
			document.getChangeSupport().fire(ChangeType.STRUCTURE_MODIFIED, this, true, null);
		}
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	// ------------------------------------------------------------------ values

	@Override
	public String getLabel() {
		return label != null ? label : getName();
	}

	public void setLabel(String label, boolean notify) {
		this.label = label;
		if (notify) {
			setDirty(true);
		}
	}

	public String getLabelText() {
		return text != null ? text : getLabel();
	}

	public void setText(String text, boolean notify) {
		this.text = text;
		if (notify) {
			setDirty(true);
		}
	}

	@Override
	public void setDescription(String description) {
		super.setDescription(description);
		dirty = true;
	}

	public void setItems(ArrayList<String> texts) {
		this.items = texts == null ? new ArrayList<>() : new ArrayList<>(texts);
		setDirty(true);
	}

	/** The texts set with {@link #setItems(ArrayList)}. */
	public List<String> getTexts() {
		return items;
	}

	/** The attributes (images ...) placed on the item. */
	public List<Attribute> getItems() {
		return attributes;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public boolean hasKey(String key) {
		return key != null && key.equals(this.key);
	}

	/** The keys of the values set on the item, in the order they were first set. */
	@Override
	public Stream<PropertyKey3> getPropertyKeys() {
		return valueKeys.stream().filter(key -> read(key) != null);
	}

	@Override
	public boolean write(PropertyKey3 key, Object value, boolean notify) {
		boolean written = super.write(key, value, notify);
		if (written && value != null) {
			valueKeys.add(key);
		}
		return written;
	}

	/** Sets the typed property {@code key}. */
	public boolean applyValue(PropertyKey3 key, Object value, boolean notify) {
		boolean taken = setValue(key, value, notify);
		if (taken) {
			setDirty(true);
		}
		return taken;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude, boolean fromUser) {
		applyScale(altitude, fromUser);
	}

	/** Sets the altitude of the item. */
	protected void applyScale(double value, boolean editing) {
		if (altitude == value) {
			return;
		}
		altitude = value;
		if (editing) {
			setDirty(true);
		}
	}

	/** The height of the item in the site, in metres. */
	public double getPosition() {
		return altitude;
	}

	public Date getDate() {
		return date;
	}

	/** Sets the date of the item; false when it is the one already set. */
	public boolean applyDate(Date date) {
		if (Objects.equals(this.date, date)) {
			return false;
		}
		this.date = date;
		setDirty(true);
		return true;
	}

	public ItemKind getKind() {
		return kind;
	}

	public void setKind(ItemKind kind) {
		this.kind = kind == null ? ItemKind.UNDEFINED : kind;
	}

	// ------------------------------------------------------------------ selection frame

	public Matrix4 getSelection() {
		return selection;
	}

	public void setSelection(Matrix4 selection) {
		this.selection = selection == null ? null : new Matrix4(selection);
		setDirty(true);
	}

	/** The selection frame made from {@code matrix}. */
	public Matrix4 createSelection(Matrix4Double matrix, PropertyStore settings, boolean pickable, boolean guiElement,
			boolean backElement) {
		Matrix4 frame = new Matrix4();
		if (matrix != null) {
			frame.set(new Matrix4(matrix));
		} else {
			frame.setIdentity();
		}
		return frame;
	}

	public void clearSelection() {
		selection = null;
		selected = false;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Whether the point ({@code x}, {@code y}) of the page lies in the item's selection frame, grown by
	 * {@code margin}: the frame maps the unit square onto the page.
	 */
	public boolean containsPoint(float x, float y, float margin, boolean global) {
		if (selection == null) {
			return false;
		}
		Matrix4 inverse = new Matrix4(selection);
		try {
			inverse.invert();
		} catch (RuntimeException e) {
			return false;
		}
		org.jogamp.vecmath.Point3f p = new org.jogamp.vecmath.Point3f(x, y, 0f);
		inverse.transform(p);
		return p.x >= -margin && p.x <= 1f + margin && p.y >= -margin && p.y <= 1f + margin;
	}

	// ------------------------------------------------------------------ tree

	public CampaignItem getParentItem() {
		return parent;
	}

	/** The catalog the item belongs to: the top item of its tree. */
	public CampaignItem getCatalog() {
		CampaignItem top = this;
		while (top.parent != null) {
			top = top.parent;
		}
		return top;
	}

	/** Adds {@code item} as a child; false when it is this item, one of its ancestors or already a child. */
	public boolean attachChild(CampaignItem item) {
		if (item == null || item == this || children.contains(item)) {
			return false;
		}
		for (CampaignItem ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
			if (ancestor == item) {
				return false;
			}
		}
		if (item.parent != null) {
			item.parent.children.remove(item);
		}
		children.add(item);
		item.parent = this;
		return true;
	}

	/** Whether {@code node} may be dropped on this item: only other campaign items. */
	public boolean accept(AbstractTreeNode node) {
		return node != null;
	}

	public List<CampaignItem> getChildren() {
		return children;
	}

	public List<CampaignItem> getChildItems() {
		return children;
	}

	public int getCount() {
		return children.size();
	}

	/** Gives the child items to {@code action} in turn, until it answers false. */
	public void forEachItem(Predicate<? super CampaignItem> action) {
		for (CampaignItem child : new ArrayList<>(children)) {
			if (!action.test(child)) {
				return;
			}
		}
	}

	/** Gives this item and each item below it to {@code action}. */
	public void visitNodes(Consumer<? super CampaignItem> action) {
		action.accept(this);
		for (CampaignItem child : new ArrayList<>(children)) {
			child.visitNodes(action);
		}
	}

	/** Visits the items below this one until {@code visitor} answers false. */
	public boolean visit(Predicate<? super CampaignItem> visitor) {
		for (CampaignItem child : new ArrayList<>(children)) {
			if (!visitor.test(child) || !child.visit(visitor)) {
				return false;
			}
		}
		return true;
	}

	/** Gives the items of the tree to {@code filter} until it answers false. */
	public void forEachMatching(Predicate<? super CampaignItem> filter) {
		visit(filter);
	}

	/** The first item of the tree whose name is {@code name}; null when there is none. */
	public CampaignItem findItem(String name) {
		if (name == null) {
			return null;
		}
		if (name.equals(getName())) {
			return this;
		}
		for (CampaignItem child : children) {
			CampaignItem found = child.findItem(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The item shown on the touch screen: the first key plan of the tree, else this item. */
	public CampaignItem getTouchScreenNode() {
		CampaignItem[] found = { null };
		visit(item -> {
			if (item.getKind() == ItemKind.KEYPLAN) {
				found[0] = item;
				return false;
			}
			return true;
		});
		return found[0] != null ? found[0] : this;
	}

	/** The item chosen in the tree: the selected child, else this item. */
	public CampaignItem getSelectedItem() {
		for (CampaignItem child : children) {
			if (child.selected) {
				return child;
			}
		}
		return this;
	}

	/** Removes the item from its parent; false when it has none. */
	public boolean delete(DeleteNodeTask task) {
		if (parent == null) {
			return false;
		}
		parent.children.remove(this);
		parent = null;
		refresh();
		return true;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	/** Whether {@code attribute} is placed on this item. */
	public boolean matches(Attribute attribute) {
		return attribute != null && attributes.contains(attribute);
	}

	/** A wrapper of {@code attribute} for the trees. */
	protected NodeWrapper wrap(Attribute attribute) {
		NodeWrapper wrapper = new NodeWrapper(attribute, this);
		wrappers.add(wrapper);
		return wrapper;
	}

	public List<NodeWrapper> getWrappers() {
		return wrappers;
	}

	// ------------------------------------------------------------------ document and files

	public InfoList getTree() {
		return info;
	}

	public Document3 getCampaign() {
		return campaign;
	}

	public void setCampaign(Document3 campaign) {
		this.campaign = campaign;
	}

	public Document3 getDocument() {
		return campaign;
	}

	public XmlSettings getSettings() {
		return settings;
	}

	public void setSettings(XmlSettings settings) {
		this.settings = settings;
	}

	/** Whether the item has a scene (a scan page) to show. */
	public boolean hasScene() {
		return scanPage != null;
	}

	/** The key of the data the item is viewed with: its campaign's document. */
	public PathKey getViewData() {
		return campaign;
	}

	/** The scan page of the item; null for an item without one. */
	public ScanPage getScanPage() {
		return scanPage;
	}

	/** The folder the item's files are in: its own, else its campaign's folder. */
	public Path getBaseDir() {
		if (baseDir != null) {
			return baseDir;
		}
		return campaign != null ? campaign.getRootDir() : null;
	}

	public void setBaseDir(Path baseDir) {
		this.baseDir = baseDir;
	}

	public Path getBaseDirectory() {
		return getBaseDir();
	}

	public Path getDirectory() {
		return getBaseDir();
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** The path of the item's file, as given or resolved against its folder. */
	public String getPath(boolean absolute) {
		if (filePath == null) {
			return null;
		}
		Path base = getBaseDir();
		return absolute && base != null ? base.resolve(filePath).toString() : filePath;
	}

	/** {@code file} resolved against the item's folder; null when the item has no folder. */
	public Path resolve(Path file, Location2 stage) {
		Path base = getBaseDir();
		if (file == null || base == null) {
			return file;
		}
		return file.isAbsolute() ? file : base.resolve(file);
	}

	public boolean hasImage() {
		return image != null;
	}

	public Path getImage() {
		return image;
	}

	public void setImage(Path image) {
		this.image = image;
		notifyObservers(CalibrationField.IMAGE_PATH, image);
	}

	/** Lets {@code observer} know each new value of the field {@code field} (the image path is told on each change). */
	public void addFieldObserver(CalibrationField field, Observer observer) {
		addObserver(field, observer);
	}

	public void removeFieldObserver(CalibrationField field, Observer observer) {
		removeObserver(field, observer);
	}

	// ------------------------------------------------------------------ menus of the campaigns

	/** Adds a menu node for {@code campaign} under {@code parent}. */
	public static void addEntry(SceneNode parent, Document3 campaign) {
		if (parent == null || campaign == null) {
			return;
		}
		CampaignItem item = new CampaignItem();
		item.campaign = campaign;
		item.name = campaign.getEffectiveName();
		parent.addChild(item.createMenu(false));
	}

	/**
	 * Exports the campaign of {@code key}'s document (the root node of its info list) as a table to a file the
	 * user chooses; nothing when it has none.
	 */
	public static void exportFrom(PathKey key) {
		InfoList<?, ?> list = key != null ? key.getInfoList() : null;
		CampaignItem root = list != null ? list.getRootNode() : null;
		if (root != null) {
			TableExporter.export(FileValidator.XML, root, null);
		}
	}

	/** Adds a menu node for {@code campaign}, which is loaded automatically, under {@code parent}. */
	public static void addAutoloadEntry(SceneNode parent, Document3 campaign) {
		if (campaign != null && !campaign.isLoaded()) {
			campaign.load(false, false, false, null, 0);
		}
		addEntry(parent, campaign);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
