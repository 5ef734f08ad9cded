package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The model behind the schedule window: the schedule of the project with its rows, accounts,
 * categories and folders, the groups made for the items, the time range shown, the items of the
 * two selections and the modes of the views, and the listeners (trees, tables, broadcasters) that
 * are told when it changes.
 */
public class Document5 {

	/** The state shared by the schedule windows; none unless set. */
	private static State[] state;

	private final AppContext2 config;
	private final List<Object> listeners = new CopyOnWriteArrayList<>();
	private final Map<Item2, GroupNode> groups = new LinkedHashMap<>();
	private final List<Row2> rows = new ArrayList<>();
	private final List<Record2> records = new ArrayList<>();
	private final List<Account> accounts = new ArrayList<>();
	private final List<Category3> categories = new ArrayList<>();
	private final List<String> folders = new ArrayList<>();
	private final List<String> files = new ArrayList<>();
	private final List<Object> owners = new ArrayList<>();
	private final List<Item2> primaryItems = new ArrayList<>();
	private final List<Item2> secondaryItems = new ArrayList<>();
	private final HashMap<String, Integer> metadata = new HashMap<>();
	private final Map<String, Object> items = new LinkedHashMap<>();
	private final List<CameraSettingsDialog> dialogs = new ArrayList<>();
	private Schedule model;
	private MainFrame6 frame;
	private final Calendar calendar = Calendar.getInstance();
	private List<Row2> rangeStart = new ArrayList<>();
	private List<Row2> rangeEnd = new ArrayList<>();
	private int rangeUnit = Calendar.DAY_OF_MONTH;
	private String status = "";
	private String detail = "";
	private String primaryMode;
	private String secondaryMode;
	private String tertiaryMode;
	private boolean alternateMode;

	public Document5(AppContext2 config) {
		this.config = config;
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

	/** Shows the model in {@code frame}. */
	public void attach(MainFrame6 frame) {
		this.frame = frame;
	}

	/** The tracker the windows of the schedule report their focus changes to. */
	public FocusTracker getFocusTracker() {
		return FocusTracker.getInstance();
	}

	public MainFrame6 getFrame() {
		return frame;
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

	public ModelBroadcaster getBroadcaster() {
		List<ModelBroadcaster> list = getListeners(ModelBroadcaster.class);
		return list.isEmpty() ? null : list.get(0);
	}

	public ListenerBroadcaster getListenerBroadcaster() {
		List<ListenerBroadcaster> list = getListeners(ListenerBroadcaster.class);
		return list.isEmpty() ? null : list.get(0);
	}

	public ComponentTree getComponentTree() {
		List<ComponentTree> list = getListeners(ComponentTree.class);
		return list.isEmpty() ? null : list.get(0);
	}

	public ProjectContext getProjectContext() {
		List<ProjectContext> list = getListeners(ProjectContext.class);
		return list.isEmpty() ? null : list.get(0);
	}

	public ReferenceTree getReferenceTree() {
		List<ReferenceTree> list = getListeners(ReferenceTree.class);
		return list.isEmpty() ? null : list.get(0);
	}

	public void registerDialog(CameraSettingsDialog dialog) {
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

	/** Reads the entries of a model file (a count, then the keys) from {@code input}; false when it can't be read. */
	public boolean loadModel(CountingDataInputStream input, Object options) {
		return readEntries(input);
	}

	/** Reads another file (a count, then the keys) from {@code input}; false when it can't be read. */
	public boolean loadOtherFile(CountingDataInputStream input, Object options) {
		return readEntries(input);
	}

	private boolean readEntries(CountingDataInputStream input) {
		if (input == null) {
			return false;
		}
		try {
			int count = input.readInt();
			for (int i = 0; i < count; i++) {
				String key = input.readUTF();
				metadata.merge(key, 1, Integer::sum);
			}
			return true;
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return false;
		}
	}

	public void addFile(String path) {
		if (path != null && !files.contains(path)) {
			files.add(path);
			metadata.merge(path, 1, Integer::sum);
		}
	}

	/** Takes the option {@code key}; false when the model has no schedule to apply it to. */
	public boolean apply(String key) {
		if (model == null || key == null) {
			return false;
		}
		metadata.merge(key, 1, Integer::sum);
		return true;
	}

	public HashMap<String, Integer> getMetadata() {
		return metadata;
	}

	public Map<String, Object> getItems() {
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

	/** Removes {@code row} from the rows of the schedule. */
	public void removeRow(Row2 row) {
		rows.remove(row);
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

	public List<Account> getAccounts() {
		return accounts;
	}

	/** The account named {@code name}; null when there is none. */
	public Account lookupAccount(String name) {
		for (Account account : accounts) {
			if (account.getName() != null && account.getName().equals(name)) {
				return account;
			}
		}
		return null;
	}

	public void removeAccount(Account account) {
		accounts.remove(account);
	}

	/** The category named {@code name}; null when there is none. */
	public Category3 lookupCategory(String name) {
		for (Category3 category : categories) {
			if (category.getName() != null && category.getName().equals(name)) {
				return category;
			}
		}
		return null;
	}

	public List<Category3> getCategories() {
		return categories;
	}

	public List<String> getFolders() {
		return folders;
	}

	public List<Object> getOwners() {
		return owners;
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

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public List<Row2> getStartTime() {
		return rangeStart;
	}

	public List<Row2> getEndTime() {
		return rangeEnd;
	}

	public List<Row2> getRangeStart() {
		return rangeStart;
	}

	public List<Row2> getRangeEnd() {
		return rangeEnd;
	}

	public void setRange(List<Row2> start, List<Row2> end) {
		this.rangeStart = start == null ? new ArrayList<>() : start;
		this.rangeEnd = end == null ? new ArrayList<>() : end;
	}

	/** The calendar field of the unit of the time range. */
	public int getRangeUnit() {
		return rangeUnit;
	}

	public void setRangeUnit(int rangeUnit) {
		this.rangeUnit = rangeUnit;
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
