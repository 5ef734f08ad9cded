package unnamed;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The model behind the schedule window (the project of routes it edits, see {@link Project5}): the
 * schedule of the project with its rows, accounts, categories and folders, the groups made for the
 * items, the time range shown, the items of the two selections and the modes of the views, the
 * models of the window's trees, and the listeners (trees, tables, broadcasters) that are told when
 * it changes.
 */
public class Document5 extends Project5 {

	/** The state shared by the schedule windows; none unless set. */
	private static State[] state;

	private final AppContext2 config;
	private final List<Object> listeners = new CopyOnWriteArrayList<>();
	private final Map<Item2, GroupNode> groups = new LinkedHashMap<>();
	private final List<Row2> rows = new ArrayList<>();
	private final List<Record2> records = new ArrayList<>();
	private final List<BaseTask> folders = new ArrayList<>();
	private final List<String> files = new ArrayList<>();
	private final List<CameraKey> owners = new ArrayList<>();
	private final List<CameraKey> keys = new ArrayList<>();
	private final List<EventGroup> eventGroups = new ArrayList<>();
	private final List<ColumnSource> columns = new ArrayList<>();
	private final List<Item2> primaryItems = new ArrayList<>();
	private final List<Item2> secondaryItems = new ArrayList<>();
	private final HashMap<String, Integer> metadata = new HashMap<>();
	private final Map<String, BaseTask> items = new LinkedHashMap<>();
	private final List<Window> dialogs = new ArrayList<>();
	private Schedule model;
	private MainFrame6 frame;
	private MainFrame6 target;
	private TreeSource source;
	private Row2 selectedRow;
	private final Calendar calendar = Calendar.getInstance();
	private RecordCollection referenceSource;
	private ProjectContext projectContext;
	private ModelBroadcaster broadcaster;
	private ModelController objectTree;
	private ComponentTree componentTree;
	private ItemTree itemTree;
	private ObjectTree referenceTree;
	private String status = "";
	private String detail = "";
	private String primaryMode;
	private String secondaryMode;
	private String tertiaryMode;
	private boolean alternateMode;

	public Document5(AppContext2 config) {
		this.config = config;
		this.referenceSource = new RecordCollection(config);
		this.model = new Schedule(config);
		SelectionManager.getInstance().addListener(selection -> readSelection());
	}

	/**
	 * Takes the items of the scene's selection: the first is the primary item, the others are the
	 * secondary ones. Each is kept as an element (category) the camera keys can place.
	 */
	private void readSelection() {
		primaryItems.clear();
		secondaryItems.clear();
		List<Item2> selected = new ArrayList<>();
		for (AppearanceSource source : SelectionManager.getInstance().getSelectionGroupItems()) {
			if (source instanceof Item2 item) {
				selected.add(item);
			}
		}
		if (selected.isEmpty() && SelectionManager.getSelected() != null) {
			selected.add(SelectionManager.getSelected());
		}
		for (Item2 item : selected) {
			(primaryItems.isEmpty() ? primaryItems : secondaryItems).add(item);
			if (!getCategories().contains(item)) {
				getCategories().add(item);
			}
		}
	}

	public static State[] currentState() {
		return state;
	}

	public static void setState(State[] value) {
		state = value;
	}

	public AppContext2 getAppContext() {
		return config;
	}

	public AppContext2 getContext() {
		return config;
	}

	/**
	 * Shows the model in {@code frame}: the first window attached is the one the model belongs to,
	 * any later one is the window its items are applied to.
	 */
	public void attach(MainFrame6 frame) {
		if (this.frame == null || this.frame == frame) {
			this.frame = frame;
		} else {
			this.target = frame;
		}
	}

	/** Links {@code key} to the model: it joins the model's camera keys (once) and the tables are told. */
	public void attach(CameraKey key) {
		if (key != null && !keys.contains(key)) {
			keys.add(key);
			reloadTables();
		}
	}

	public MainFrame6 getFrame() {
		return frame;
	}

	/** The window the items are applied to; the model's own window when none was attached. */
	public MainFrame6 getTarget() {
		return target != null ? target : frame;
	}

	/** Where the tree of the details takes its nodes from; null for the model itself. */
	public TreeSource getSource() {
		return source;
	}

	public void setSource(TreeSource source) {
		this.source = source;
	}

	// ------------------------------------------------------------------ listeners

	/** Registers a view or broadcaster that is told about the changes of the model. */
	public void addListener(Object listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Object listener) {
		listeners.remove(listener);
	}

	/** The registered listeners of type {@code type}. */
	public <L> List<L> getListeners(Class<L> type) {
		List<L> list = new ArrayList<>();
		for (Object listener : listeners) {
			if (type.isInstance(listener)) {
				list.add(type.cast(listener));
			}
		}
		return list;
	}

	/**
	 * Tells the views that the model changed: the models of the trees made so far are built again from
	 * the model's lists, and the listeners that are tables reload their trees.
	 */
	private void reloadTables() {
		if (projectContext != null) {
			projectContext.populate(getGroups());
		}
		if (broadcaster != null) {
			broadcaster.buildTree(eventGroups);
		}
		if (objectTree != null) {
			objectTree.setChildren(folders);
		}
		if (componentTree != null) {
			componentTree.buildChildren(getRoutes());
		}
		if (itemTree != null) {
			itemTree.setItems(getCategories());
		}
		if (referenceTree instanceof DialogProvider provider) {
			provider.initTree(keys);
		}
		for (DraggableTreeTable table : getListeners(DraggableTreeTable.class)) {
			table.reload();
		}
	}

	/**
	 * Brings the window's tables up to date; {@code parts} are the parts of the window to refresh
	 * (the {@code Owner.REFRESH_*} bits). Nothing happens when no part is given.
	 */
	public void refresh(int... parts) {
		int mask = 0;
		for (int part : parts) {
			mask |= part;
		}
		if (mask != 0) {
			reloadTables();
		}
	}

	// ------------------------------------------------------------------ the models of the trees

	/** The model of the tree of the groups of the items, made on first use. */
	public synchronized ProjectContext getProjectContext() {
		if (projectContext == null) {
			projectContext = new ProjectContext(this, config, getGroups());
		}
		return projectContext;
	}

	/** The model of the tree of the event groups, made on first use. */
	public synchronized ModelBroadcaster getBroadcaster() {
		if (broadcaster == null) {
			broadcaster = new ModelBroadcaster(this, config, eventGroups);
		}
		return broadcaster;
	}

	/** The model of the tree of the folders and their tasks, made on first use. */
	public synchronized ModelController getObjectTree() {
		if (objectTree == null) {
			objectTree = new ModelController(this, config, folders);
		}
		return objectTree;
	}

	/** The model of the tree of the accounts (routes), made on first use. */
	public synchronized ComponentTree getComponentTree() {
		if (componentTree == null) {
			componentTree = new ComponentTree(this, config, getRoutes());
		}
		return componentTree;
	}

	/** The model of the tree of the categories, made on first use. */
	public synchronized ItemTree getListenerBroadcaster() {
		if (itemTree == null) {
			itemTree = new ItemTree(this, config, getCategories());
		}
		return itemTree;
	}

	/** The model of the tree of the camera keys (the dialogs' tree), made on first use. */
	public synchronized ObjectTree getReferenceTree() {
		if (referenceTree == null) {
			referenceTree = new DialogProvider(this, config, keys);
		}
		return referenceTree;
	}

	/** The source of the tree of the records (the reference table). */
	public RecordCollection getReferenceSource() {
		return referenceSource;
	}

	/** The source of the tree of the columns: one row for each column source of the model. */
	public ColumnProvider getContextNode() {
		return this::buildColumnTree;
	}

	private SceneNode buildColumnTree() {
		SceneNode root = new SceneNode();
		root.setEntry(new TransferableNode(null));
		for (ColumnSource column : columns) {
			SceneNode node = new SceneNode();
			root.addChild(node);
			node.setEntry(new TransferableNode(new ColumnHolder(column)));
		}
		return root;
	}

	/** The column sources of the tree of the columns, in column order. */
	public List<ColumnSource> getColumns() {
		return columns;
	}

	/** The camera keys of the model (the entries of the dialogs' tree). */
	public List<CameraKey> getKeys() {
		return keys;
	}

	public List<EventGroup> getEventGroups() {
		return eventGroups;
	}

	/** The store the items chosen in the schedule's dialogs are saved to. */
	public DocumentStore getDocumentStore() {
		return DocumentStore.getInstance();
	}

	public void registerDialog(Window dialog) {
		if (dialog != null && !dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	// ------------------------------------------------------------------ schedule

	public Schedule getModel() {
		return model;
	}

	public void setModel(Schedule model) {
		this.model = model;
	}

	/** Reads a schedule file (see {@link #readEntries}) from {@code input}; false when it can't be read. */
	public boolean loadModel(CountingDataInputStream input, Object options) {
		return readEntries(input);
	}

	/**
	 * Reads the project's index (a schedule, see {@link #readEntries}) from {@code input}, as
	 * {@link #loadModel} does; {@code loadOptions} are the options the project is read with. False when it
	 * can't be read.
	 */
	public boolean load(CountingDataInputStream input, Object options, PropertyStore loadOptions) {
		return loadModel(input, options);
	}

	/**
	 * Writes the rows of the schedule, one after the other, to {@code writer}, each as
	 * {@link Row2#writeTo} writes it with the given charset, separator, library, index flag and
	 * header; {@code progress}, when given, is told each row written.
	 */
	public void save(ArchiveWriter writer, String charset, String separator, CacheLibrary library, boolean withIndex,
			String header, Consumer<Row2> progress) throws IOException {
		for (Row2 row : new ArrayList<>(rows)) {
			row.writeTo(writer, charset, separator, library, withIndex, header);
			if (progress != null) {
				progress.accept(row);
			}
		}
	}

	/** Reads another schedule file (see {@link #readEntries}) from {@code input}; false when it can't be read. */
	public boolean loadOtherFile(CountingDataInputStream input, Object options) {
		return readEntries(input);
	}

	/**
	 * Reads a schedule as the window's save and export write it ({@link SaveProjectAction},
	 * {@link ExportAction2}): a first line, the save's header or the export's keys, then a line for each
	 * reference record, {@code name;parent id;parent name;label;value;} ({@link NodeData#serialize()}).
	 * The records join the reference records, under one parent for each parent id; the export's key line
	 * joins the keys; the export's task lines are passed over. The tables are told. False when it can't be
	 * read or has no first line.
	 */
	private boolean readEntries(CountingDataInputStream input) {
		if (input == null) {
			return false;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.ISO_8859_1));
			String line = reader.readLine();
			if (line == null) {
				return false;
			}
			if (!line.isEmpty() && line.split(";", -1).length < 6) {
				putKey(line);
			}
			List<NodeData> read = new ArrayList<>(referenceSource.getRecords());
			Map<String, ParentRef> parents = new HashMap<>();
			for (NodeData record : read) {
				if (record.getParent() != null) {
					parents.putIfAbsent(record.getParentId(), record.getParent());
				}
			}
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(";", -1);
				if (fields.length < 6) {
					continue;
				}
				ParentRef parent = parents.computeIfAbsent(fields[1], id -> new ParentRef(id, fields[2]));
				read.add(new NodeData(fields[0], fields[3], fields[4], parent));
			}
			referenceSource.setRecords(read);
			reloadTables();
			return true;
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return false;
		}
	}

	/** Adds {@code key} to the keys of the project, after the ones it has (once). */
	private void putKey(String key) {
		metadata.putIfAbsent(key, metadata.size());
	}

	public void addFile(String path) {
		if (path != null && !files.contains(path)) {
			files.add(path);
			putKey(path);
		}
	}

	/** Takes the option {@code key}; false when the model has no schedule to apply it to. */
	public boolean apply(String key) {
		if (model == null || key == null) {
			return false;
		}
		putKey(key);
		return true;
	}

	public HashMap<String, Integer> getMetadata() {
		return metadata;
	}

	public Map<String, BaseTask> getItems() {
		return items;
	}

	public List<Row2> getRows() {
		return rows;
	}

	/** The rows {@code filter} takes. */
	public List<Row2> findRows(Predicate<? super Row2> filter) {
		List<Row2> list = new ArrayList<>();
		for (Row2 row : rows) {
			if (filter.test(row)) {
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * Adds {@code row} to the rows of the schedule (once): the shot joins the event groups and its keys the
	 * model's camera keys. The tables are told.
	 */
	public void add(Row2 row) {
		if (row != null && !rows.contains(row)) {
			rows.add(row);
			eventGroups.add(row);
			for (CameraEntry entry : row.getKeys()) {
				if (entry instanceof CameraKey key && !keys.contains(key)) {
					keys.add(key);
				}
			}
			reloadTables();
		}
	}

	/** A name for a new row: the smallest number from 1 up that no row is named. */
	public String nextName() {
		int n = 1;
		while (true) {
			String name = String.valueOf(n);
			boolean used = false;
			for (Row2 row : rows) {
				if (name.equals(row.getName())) {
					used = true;
					break;
				}
			}
			if (!used) {
				return name;
			}
			n++;
		}
	}

	/** Removes {@code row} from the rows of the schedule, with its event group and its keys. */
	public void removeRow(Row2 row) {
		rows.remove(row);
		eventGroups.remove(row);
		keys.removeAll(row.getKeys());
		if (selectedRow == row) {
			selectedRow = null;
		}
	}

	/** Removes {@code row} from the schedule and tells the tables. */
	public void deleteEntry(Row2 row) {
		removeRow(row);
		reloadTables();
	}

	/** Takes {@code key} out of its row and tells the tables. */
	public void removeKey(CameraKey key) {
		Row2 row = key.getGroup();
		if (row != null) {
			row.removeKey(key);
		}
		owners.remove(key);
		reloadTables();
	}

	/** Takes {@code key} out of the schedule: out of its row, with the records it owns. */
	public void deleteEntry(CameraKey key) {
		records.removeIf(record -> record.getOwner() == key);
		keys.remove(key);
		removeKey(key);
	}

	/** The row that is {@code entry} or holds it; null when no row of the schedule does. */
	public Row2 findGroup(CameraEntry entry) {
		for (Row2 row : rows) {
			if (row == entry || row.getKeys().contains(entry)) {
				return row;
			}
		}
		return null;
	}

	/** Makes {@code row} the selected row; with {@code notify} the tables are told. */
	public void updateGroup(Row2 row, boolean notify) {
		selectedRow = row;
		if (notify) {
			reloadTables();
		}
	}

	/** Makes {@code row} the selected row and tells the tables. */
	public void selectRow(Row2 row) {
		updateGroup(row, true);
	}

	public Row2 getSelectedRow() {
		return selectedRow;
	}

	/** Marks {@code source} to be shown again and tells the tables. */
	public void update(Document2 source) {
		refreshNode(source);
		reloadTables();
	}

	/** Brings the groups holding {@code node} up to date and tells the tables. */
	public void updateNode(CheckableNode node) {
		for (GroupNode group : getGroups()) {
			if (group.getActivities().contains(node)) {
				group.refresh();
			}
		}
		refreshNode(node);
		reloadTables();
	}

	/** The records of the schedule, in the order they were made. */
	public List<Record2> getRecords() {
		return records;
	}

	/** The record whose id is {@code id}; null when there is none. */
	public Record2 find(String id) {
		for (Record2 record : records) {
			if (record.getId() != null && record.getId().equals(id)) {
				return record;
			}
		}
		return null;
	}

	/** The accounts (routes) of the project. */
	public List<Account> getAccounts() {
		return getRoutes();
	}

	public void removeAccount(Account account) {
		getRoutes().remove(account);
	}

	/** The folders of the schedule (each with its tasks). */
	public List<BaseTask> getFolders() {
		return folders;
	}

	/** The camera keys placed as owners of their elements. */
	public List<CameraKey> getOwners() {
		return owners;
	}

	/** The owner placed for {@code element}; null when none is. */
	public CameraKey getAccountFor(Category3 element) {
		for (CameraKey owner : owners) {
			if (owner.getElement() == element) {
				return owner;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ groups

	/** The group of {@code item}, made on first use. */
	public GroupNode createGroup(Item2 item) {
		return groups.computeIfAbsent(item, i -> new GroupNode(i));
	}

	public GroupNode findGroupNode(Item2 item) {
		return groups.get(item);
	}

	/** The groups made for the items, in the order they were made. */
	public List<GroupNode> getGroups() {
		return new ArrayList<>(groups.values());
	}

	/** Brings {@code group} up to date with its activities. */
	public void refresh(GroupNode group) {
		if (group != null) {
			group.refresh();
		}
	}

	/** Brings the groups of {@code task} up to date. */
	public void onChanged(ScheduleTask task) {
		if (task == null) {
			return;
		}
		for (GroupNode group : task.getChildren()) {
			refresh(group);
		}
	}

	// ------------------------------------------------------------------ time range and selections

	public Calendar getCalendar() {
		return calendar;
	}

	/** Same as {@link #getCalendar()}. */
	public Calendar getClock() {
		return calendar;
	}

	/** The rows of the time range: the rows that have keys. */
	public List<Row2> getStartTime() {
		List<Row2> list = new ArrayList<>();
		for (Row2 row : rows) {
			if (!row.getKeys().isEmpty()) {
				list.add(row);
			}
		}
		return list;
	}

	/** The start of the time range: the earliest start of the keys of its rows (now when there are none). */
	public Calendar getEndTime() {
		Calendar min = null;
		for (Row2 row : getStartTime()) {
			for (CameraEntry entry : row.getKeys()) {
				if (entry instanceof CameraKey key && key.getStartTime() != null
						&& (min == null || key.getStartTime().before(min))) {
					min = key.getStartTime();
				}
			}
		}
		return min != null ? (Calendar) min.clone() : Calendar.getInstance();
	}

	/** The end of the time range: the latest end of the keys of its rows (now when there are none). */
	public Calendar getCurrentTime() {
		Calendar max = null;
		for (Row2 row : getStartTime()) {
			for (CameraEntry entry : row.getKeys()) {
				if (entry instanceof CameraKey key && key.getEndTime() != null
						&& (max == null || key.getEndTime().after(max))) {
					max = key.getEndTime();
				}
			}
		}
		return max != null ? (Calendar) max.clone() : Calendar.getInstance();
	}

	public List<Item2> getPrimaryItems() {
		return primaryItems;
	}

	public List<Item2> getSecondaryItems() {
		return secondaryItems;
	}

	public String getStatus() {
		return status;
	}

	public String getDetail() {
		return detail;
	}

	/** The number of rows of the schedule. */
	public int getCount() {
		return rows.size();
	}

	public void setStatus(String status, String detail) {
		this.status = status == null ? "" : status;
		this.detail = detail == null ? "" : detail;
	}

	public String getPrimaryMode() {
		return primaryMode;
	}

	public String getSecondaryMode() {
		return secondaryMode;
	}

	public String getTertiaryMode() {
		return tertiaryMode;
	}

	public void setModes(String primary, String secondary, String tertiary) {
		this.primaryMode = primary;
		this.secondaryMode = secondary;
		this.tertiaryMode = tertiary;
	}

	public boolean isAlternateMode() {
		return alternateMode;
	}

	public void setAlternateMode(boolean alternateMode) {
		this.alternateMode = alternateMode;
	}
}
