package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of the model that stands as an entry of an element of the project tree: it knows its
 * own node id, the id of the element that owns it and the object it refers to, and holds its
 * tracks by name. The limit and scale shared by all entries are set from the main toolbar.
 * An entry is scanned with one of its attribute types, in a {@link ScanMode}; the trees search
 * its tracks by name and show it down to its expand level.
 */
public class EntryNode extends Item2 {

	/** The names of the entries, as read from the settings. */
	public static String[] entryNames;
	/** The first of {@link #entryNames}. */
	public static String firstEntry;

	private static double limit = 1.0;
	private static double scale = 1.0;

	private long nodeId = -1L;
	private long ownerId = -1L;
	private Object reference;
	private final Map<String, Track> entries = new LinkedHashMap<>();
	private final List<AtomType> atomTypes = new ArrayList<>();
	private String searchText = "";
	private final List<String> searchResults = new ArrayList<>();
	private int expandLevel = -1;
	private String currentValue = "";

	/** How the entry is scanned next. */
	public ScanMode scanMode = ScanMode.SCAN;

	public static double getLimit() {
		return limit;
	}

	public static void setLimit(double value) {
		limit = value;
	}

	/**
	 * @return the scale shared by all entries (named apart from the scale of each item)
	 */
	public static double getEntryScale() {
		return scale;
	}

	public static void setEntryScale(double value) {
		scale = value;
	}

	/** The type of the items the project trees list ({@link ProjectNodeTree#filterIds}). */
	@Override
	public int getTypeId() {
		return 3425;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * @return the id of the element of the project tree this entry belongs to
	 */
	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * @return the object (id or document) this entry refers to
	 */
	public Object getReference() {
		return reference;
	}

	public void setReference(Object reference) {
		this.reference = reference;
	}

	/**
	 * @return the tracks of the entry, by name, in the order they were added
	 */
	public Map<String, Track> getEntries() {
		return entries;
	}

	/**
	 * @return the attribute types the entry can be scanned with
	 */
	public List<AtomType> getAtomTypes() {
		return atomTypes;
	}

	/** Whether the user may do what {@code permission} stands for: 2 is editing, the others are flags of the entry. */
	public boolean isAllowed(byte permission) {
		if (permission == 2) {
			return isEditable() && !isLocked();
		}
		return hasFlag(permission);
	}

	/**
	 * @return the names of the tracks the entry holds
	 */
	public List<String> getDescriptorNames() {
		return new ArrayList<>(entries.keySet());
	}

	/**
	 * Searches the names of the entry's tracks for the text.
	 *
	 * @param text       the text to find
	 * @param ignoreCase whether the case of the letters is ignored
	 * @param contains   whether the text may stand anywhere in the name (else at its start)
	 * @return the names found, in the order of the tracks
	 */
	public List<String> search(String text, boolean ignoreCase, boolean contains) {
		this.searchText = text != null ? text : "";
		searchResults.clear();
		String wanted = ignoreCase ? searchText.toLowerCase() : searchText;
		for (String name : entries.keySet()) {
			String candidate = ignoreCase ? name.toLowerCase() : name;
			if (contains ? candidate.contains(wanted) : candidate.startsWith(wanted)) {
				searchResults.add(name);
			}
		}
		return searchResults;
	}

	/**
	 * @return the text of the last search
	 */
	public String getSearchText() {
		return searchText;
	}

	/**
	 * @return the names found by the last search
	 */
	public List<String> getSearchResults() {
		return searchResults;
	}

	public int getExpandLevel() {
		return expandLevel;
	}

	/**
	 * @param level how many levels below the entry the trees show; -1 for all
	 */
	public void setExpandLevel(int level) {
		this.expandLevel = level;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(String value) {
		this.currentValue = value;
	}
}
