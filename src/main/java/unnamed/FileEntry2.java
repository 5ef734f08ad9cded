package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import annotations2.NotNull;
import annotations2.Nullable;

/**
 * A file of the workspace that the session follows: a subscribed, shared, auto-loaded or imported
 * file. An entry knows its path and source, the project (owner) it belongs to, its state against
 * the file on disk ({@link FileState}), its validation status ({@link EntryStatus}) and
 * subscription state, what the subscription table shows of it, and the item, node and build result
 * it was loaded into.
 * <p>
 * The entries made by {@link #create} are kept by path, so that {@link #find} gives the entry of a
 * file. An entry is written on one line ({@link #formatWith}) and read back with {@link #fromLine}.
 */
public class FileEntry2 implements Item {

	private static final AtomicInteger ids = new AtomicInteger();
	private static final Map<Path, FileEntry2> entries = new ConcurrentHashMap<>();

	private final int id = ids.incrementAndGet();
	private final Path path;
	private final OptionsHolder options;
	private PathKey owner;
	private FileState state = FileState.NEW;
	private EntryStatus status;
	private SubscriptionState subscriptionState;
	private Object subscription;
	private Date date;
	private Date created;
	private long size;
	private long stamp;
	private String name;
	private String description = "";
	private String origin = "";
	private String originUser = "";
	private String projectName = "";
	private String projectId = "";
	private String importedId = "";
	private String caseName = "";
	private String label = "";
	private String root = "";
	private long nodeId = -1;
	private Item3 item;
	private ItemNode<?> node;
	private BuildResult buildResult;
	private boolean flagged;
	private boolean suppressed;
	private boolean hidden;
	private boolean excluded;
	private boolean filtered;
	private boolean ignored;
	private boolean removed;
	private boolean newEntry = true;

	protected FileEntry2(Path path, ChangeSource source) {
		this.path = path;
		this.options = new OptionsHolder(source == null ? ChangeSource.NULL : source);
		this.name = path == null || path.getFileName() == null ? "" : path.getFileName().toString();
		readAttributes();
	}

	/** The entry of a file from a source; it is kept, so that {@link #find} finds it. */
	public static FileEntry2 create(@NotNull Path path, @Nullable ChangeSource source) {
		FileEntry2 entry = new FileEntry2(path, source);
		entries.put(path.toAbsolutePath().normalize(), entry);
		return entry;
	}

	/** The entry made for a file from a source (any source for null), or null. */
	public static FileEntry2 find(Path path, ChangeSource source) {
		if (path == null) {
			return null;
		}
		FileEntry2 entry = entries.get(path.toAbsolutePath().normalize());
		if (entry == null || source != null && entry.options.getSource() != source) {
			return null;
		}
		return entry;
	}

	// ---------------------------------------------------------------- one line

	/**
	 * The entry on one line: the delimiter, then the path, source, state, status, subscription
	 * state, date, size, name, origin, user, project name and id, imported id and whether it is
	 * ignored, each after the delimiter.
	 */
	public String formatWith(String delimiter) {
		List<String> fields = new ArrayList<>();
		fields.add(String.valueOf(path));
		fields.add(options.getSource().name());
		fields.add(state == null ? "" : state.name());
		fields.add(status == null ? "" : status.name());
		fields.add(subscriptionState == null ? "" : subscriptionState.name());
		fields.add(date == null ? "" : Long.toString(date.getTime()));
		fields.add(Long.toString(size));
		fields.add(name);
		fields.add(origin);
		fields.add(originUser);
		fields.add(projectName);
		fields.add(projectId);
		fields.add(importedId);
		fields.add(Boolean.toString(ignored));
		return delimiter + String.join(delimiter, fields);
	}

	/** Reads an entry written by {@link #formatWith}; null when the line holds none. */
	public static FileEntry2 fromLine(String line, @Nullable PathKey owner) {
		if (line == null || line.length() < 2) {
			return null;
		}
		String delimiter = line.substring(0, 1);
		String[] fields = line.substring(1).split(java.util.regex.Pattern.quote(delimiter), -1);
		if (fields.length < 14) {
			return null;
		}
		try {
			FileEntry2 entry = new FileEntry2(Paths.get(fields[0]), ChangeSource.valueOf(fields[1]));
			entry.owner = owner;
			entry.state = fields[2].isEmpty() ? null : FileState.valueOf(fields[2]);
			entry.status = fields[3].isEmpty() ? null : EntryStatus.valueOf(fields[3]);
			entry.subscriptionState = fields[4].isEmpty() ? null : SubscriptionState.valueOf(fields[4]);
			entry.date = fields[5].isEmpty() ? null : new Date(Long.parseLong(fields[5]));
			entry.size = Long.parseLong(fields[6]);
			entry.name = fields[7];
			entry.origin = fields[8];
			entry.originUser = fields[9];
			entry.projectName = fields[10];
			entry.projectId = fields[11];
			entry.importedId = fields[12];
			entry.ignored = Boolean.parseBoolean(fields[13]);
			entry.newEntry = false;
			return entry;
		} catch (IllegalArgumentException e) {
			Log.LOG.debug(Log.format(e));
			return null;
		}
	}

	// ---------------------------------------------------------------- the file

	private void readAttributes() {
		if (path == null) {
			return;
		}
		try {
			BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
			date = new Date(attributes.lastModifiedTime().toMillis());
			created = new Date(attributes.creationTime().toMillis());
			size = attributes.size();
		} catch (java.io.IOException e) {
			Log.LOG.debug(Log.format(e));
		}
	}

	/** Reads the date and size of the file again. */
	public void touch() {
		readAttributes();
	}

	public int getId() {
		return id;
	}

	public Path getPath() {
		return path;
	}

	public String getPathString() {
		return String.valueOf(path);
	}

	public String getFilePath() {
		return getPathString();
	}

	/** The path as it is shown to the user. */
	public String getDisplayPath() {
		return path == null ? "" : path.toAbsolutePath().normalize().toString();
	}

	public String getFileName() {
		return path == null || path.getFileName() == null ? "" : path.getFileName().toString();
	}

	/** The key the entry is kept under in lists of files: its path. */
	public Path getKey() {
		return path;
	}

	/** The date of the file; with {@code refresh}, read from the disk again. */
	public Date getDate(boolean refresh) {
		if (refresh) {
			touch();
		}
		return date;
	}

	public Date getModificationDate(boolean refresh) {
		return getDate(refresh);
	}

	public Date getModified(boolean refresh) {
		return getDate(refresh);
	}

	public Date getTimestamp(boolean refresh) {
		Date modified = getDate(refresh);
		return modified != null ? modified : new Date(0L);
	}

	public Date getCreationDate(boolean refresh) {
		if (refresh) {
			touch();
		}
		return created;
	}

	public long getSize() {
		return size;
	}

	/** The load of the file: its size, in bytes or (rounded up) in kilobytes. */
	public Long getCharge(boolean kilobytes) {
		return kilobytes ? (size + 1023) / 1024 : size;
	}

	/** The text of the file (empty when it can't be read). */
	public String getContent() {
		try {
			return path == null ? "" : Files.readString(path);
		} catch (java.io.IOException e) {
			Log.LOG.debug(Log.format(e));
			return "";
		}
	}

	/** What the source of the entry tells about it: its source and origin. */
	public String getSourceInfo() {
		return options.getSource().name() + (origin.isEmpty() ? "" : " " + origin);
	}

	// ---------------------------------------------------------------- state

	public OptionsHolder getOptionsHolder() {
		return options;
	}

	public FileState getState() {
		return state;
	}

	public void setState(FileState state) {
		this.state = state;
	}

	/** Sets the state of the entry; it is no longer new unless the state is. */
	public void assignState(FileState state) {
		this.state = state;
		this.newEntry = state == FileState.NEW;
	}

	/** Takes the state and the description of the file from another entry of it. */
	public void assignState(FileEntry2 source) {
		this.date = source.date;
		this.created = source.created;
		this.size = source.size;
		this.status = source.status;
		this.origin = source.origin;
		this.originUser = source.originUser;
		this.projectName = source.projectName;
		this.projectId = source.projectId;
		this.importedId = source.importedId;
		this.description = source.description;
	}

	/** Sets the state of a file that changed on disk; a deleted file is removed from the lists. */
	public void updateState(FileState state) {
		assignState(state);
		removed = state == FileState.DELETED;
	}

	public boolean isNew() {
		return state == FileState.NEW;
	}

	/** Whether the entry was made in this session (not read from a list). */
	public boolean isNewEntry() {
		return newEntry;
	}

	public boolean isRemoved() {
		return removed;
	}

	/** Whether the entry may be updated from its file: it is followed and not deleted. */
	public boolean isUpdatable(boolean evenIfIgnored) {
		return state != FileState.DELETED && (evenIfIgnored || !ignored) && !suppressed;
	}

	public EntryStatus getStatus() {
		return status;
	}

	public void setStatus(EntryStatus status) {
		this.status = status;
	}

	public SubscriptionState getSubscriptionState() {
		return subscriptionState;
	}

	public void setSubscriptionState(SubscriptionState subscriptionState) {
		this.subscriptionState = subscriptionState;
	}

	/** The subscription the file comes from, or null. */
	public Object getSubscription() {
		return subscription;
	}

	public void setSubscription(Object subscription) {
		this.subscription = subscription;
	}

	public boolean isSubscribed() {
		return subscription != null || options.getSource() == ChangeSource.Subscriptions;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
		this.ignored = suppressed;
	}

	public boolean isIgnored() {
		return ignored;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public long getStamp() {
		return stamp;
	}

	/** Sets the change stamp of the item the file was loaded into. */
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	// ---------------------------------------------------------------- description

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name.isEmpty() ? getFileName() : name;
	}

	public String getLabel() {
		return label.isEmpty() ? getDisplayName() : label;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin == null ? "" : origin;
	}

	public String getOriginUser() {
		return originUser;
	}

	public void setOriginUser(String originUser) {
		this.originUser = originUser == null ? "" : originUser;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName == null ? "" : projectName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId == null ? "" : projectId;
	}

	public String getImportedId() {
		return importedId;
	}

	public void setImportedId(String importedId) {
		this.importedId = importedId == null ? "" : importedId;
	}

	/** The case (folder of shared files) the file belongs to. */
	public String getCase() {
		return caseName;
	}

	public void setCase(String caseName) {
		this.caseName = caseName == null ? "" : caseName;
	}

	/** The folder the file is shared from. */
	public String getRoot() {
		if (!root.isEmpty()) {
			return root;
		}
		Path parent = path == null ? null : path.getParent();
		return parent == null ? "" : parent.toString();
	}

	public void setRoot(String root) {
		this.root = root == null ? "" : root;
	}

	// ---------------------------------------------------------------- project and items

	/** The project the file belongs to. */
	public PathKey getOwner() {
		return owner;
	}

	public void setOwner(PathKey owner) {
		this.owner = owner;
	}

	@Override
	public PathKey getPathKey() {
		return owner;
	}

	/** As the source of an export: the document of the owner's place. */
	@Override
	public Document3 getModel() {
		return owner == null ? null : owner.getOwner();
	}

	/** As the source of an export: the file. */
	@Override
	public Object getSourceLocation() {
		return path;
	}

	/** The item the file was loaded into (null when none); {@code bound} asks for a live one only. */
	public Item3 getItem(boolean bound) {
		return bound && item != null && removed ? null : item;
	}

	public void setItem(Item3 item) {
		this.item = item;
	}

	/** The node of the item tree the file was loaded under (null when none). */
	public ItemNode<?> getNode(boolean bound) {
		return bound && node != null && removed ? null : node;
	}

	public ItemNode<?> getItemNode(boolean bound) {
		return getNode(bound);
	}

	public void setNode(ItemNode<?> node) {
		this.node = node;
	}

	/** The identifier of the node the file was loaded under, -1 when none. */
	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	/** The result of the build of the file (null before it was built). */
	public BuildResult getBuildResult() {
		return buildResult;
	}

	public void setBuildResult(BuildResult buildResult) {
		this.buildResult = buildResult;
	}

	@Override
	public String toString() {
		return getDisplayPath();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof FileEntry2 entry && Objects.equals(path, entry.path)
				&& options.getSource() == entry.options.getSource();
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, options.getSource());
	}
}
