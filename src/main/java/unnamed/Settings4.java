package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.Observer;
import java.util.stream.Stream;

/**
 * Base of the model's named objects (tree nodes, items, campaign groups): a name, a modified flag
 * with its time stamp, a creation date, a bag of free text properties, and the {@link Accessor}
 * protocol for typed properties (keys, values, access modes) with observers per key, which
 * {@link #fireChanged(PropertyKey3, Object)} informs.
 * <p>
 * Subclasses list their keys in {@link #getPropertyKeys()} and handle them in
 * {@link #getValue(PropertyKey3)} and {@link #setValue(PropertyKey3, Object, boolean)}, falling back on
 * this class for the keys they don't know.
  * <p>
 * Its arrays are also the shared opaque state that other classes test against null before flipping
 * their own flags. Like the holders beside it (MutablePoint3f's pool, MutablePoint3d's cache), the
 * static block fills it at class load unless it was already set, so those tests take their normal
 * path. Every static setter replaces the one shared array; every static getter reads it.
 */
public class Settings4 implements Accessor {
	private static Settings4[] state;
	/** The instance made at class load. */
	private static final Settings4 initial = new Settings4();

	static {
		if (state == null) {
			state = new Settings4[] { initial };
		}
	}

	/**
	 * The first slot of the shared array, or null when it was never set or was emptied. Code that puts an array of
	 * nulls in its place (new Settings4[n]) keeps the array set, so the instance made at class load then stands in
	 * for the empty slot and every caller keeps its normal path.
	 */
	public static Settings4 current() {
		return state == null || state.length == 0 ? null : state[0] != null ? state[0] : initial;
	}

	public static Settings4[] get() { return state; }
	public static Settings4[] active() { return state; }
	public static Settings4[] getActive() { return state; }
	public static Settings4[] getCache() { return state; }
	public static Settings4[] getCachedValue() { return state; }
	public static Settings4[] getCurrent() { return state; }
	public static Settings4[] getGate() { return state; }
	public static Settings4[] getGuard() { return state; }
	public static Settings4[] getInstance() { return state; }
	public static Settings4[] getInstances() { return state; }
	public static Settings4[] getSettingsInstance() { return state; }

	public static void apply(Settings4[] value) { state = value; }
	public static void applyAll(Settings4[] value) { state = value; }
	public static void assign(Settings4[] value) { state = value; }
	public static void check(Settings4[] value) { state = value; }
	public static void init(Settings4[] value) { state = value; }
	public static void initialize(Settings4[] value) { state = value; }
	public static void load(Settings4[] value) { state = value; }
	public static void process(Settings4[] value) { state = value; }
	public static void register(Settings4[] value) { state = value; }
	public static void reset(Settings4[] value) { state = value; }
	public static void resetAll(Settings4[] value) { state = value; }
	public static void setAll(Settings4[] value) { state = value; }
	public static void setCachedArray(Settings4[] value) { state = value; }
	public static void setDefaults(Settings4[] value) { state = value; }
	public static void setFlags(Settings4[] value) { state = value; }
	public static void setGate(Settings4[] value) { state = value; }
	public static void setGuard(Settings4[] value) { state = value; }
	public static void setInstances(Settings4[] value) { state = value; }
	public static void setOptions(Settings4[] value) { state = value; }
	public static void setPool(Settings4[] value) { state = value; }
	public static void setRegistry(Settings4[] value) { state = value; }
	public static void setSettings(Settings4[] value) { state = value; }
	public static void store(Settings4[] value) { state = value; }
	public static void storeAll(Settings4[] value) { state = value; }
	public static void update(Settings4[] value) { state = value; }
	public static void verify(Settings4[] value) { state = value; }


	protected String name = "";
	protected String description;
	private boolean modified;
	private long timestamp;
	private Date creationDate;
	private PropertyBag propertyBag;
	private TypedValue typedValue;
	private final Set<String> typedNames = new HashSet<>();
	private final Map<PropertyKey3, List<Observer>> observers = new HashMap<>();
	private final Map<PropertyKey3, Object> values = new HashMap<>();

	protected Settings4() {
	}

	/** Takes over the name, the flags, the dates and the free properties of {@code other}. */
	protected void copySettings(Settings4 other) {
		if (other == null) {
			return;
		}
		this.name = other.name;
		this.modified = other.modified;
		this.timestamp = other.timestamp;
		this.creationDate = other.creationDate;
		if (other.propertyBag != null) {
			PropertyBag bag = getPropertyBag();
			if (bag != null) {
				bag.putAll(other.propertyBag);
			}
		}
	}

	// ------------------------------------------------------------------ typed properties

	/** The keys of the typed properties of this object; none here. */
	public Stream<PropertyKey3> getPropertyKeys() {
		return Stream.empty();
	}

	@Override
	public Stream<PropertyKey3> keys() {
		return getPropertyKeys();
	}

	/** The value stored for {@code key} by {@link #write(PropertyKey3, Object, boolean)}. */
	@Override
	public Object read(PropertyKey3 key) {
		return values.get(key);
	}

	/** Stores {@code value} for {@code key}; a null value removes it. */
	@Override
	public boolean write(PropertyKey3 key, Object value, boolean notify) {
		if (key == null) {
			return false;
		}
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
		return true;
	}

	@Override
	public Object getValue(PropertyKey3 key) {
		return Accessor.super.getValue(key);
	}

	@Override
	public boolean setValue(PropertyKey3 key, Object value, boolean notify) {
		return Accessor.super.setValue(key, value, notify);
	}

	/** The value of {@code key} as text. */
	public String getText(PropertyKey3 key) {
		return formatValue(key);
	}

	/** How the property {@code key} may be edited: the key's own rule, else {@link #getDefaultState()}. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AccessMode getState(PropertyKey3 key, Object value) {
		if (key instanceof ValueProvider) {
			return ((ValueProvider) key).getAccess(this);
		}
		return getDefaultState();
	}

	@Override
	public AccessMode getAccess(PropertyKey3 key, Object value) {
		return getState(key, value);
	}

	/** The access of the properties that have no rule of their own. */
	public AccessMode getDefaultState() {
		return isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
	}

	public boolean isReadOnly() {
		return !isEditable();
	}

	public boolean isEditable() {
		return true;
	}

	/** Marks the object modified and tells the observers of {@code key} its new value. */
	protected void fireChanged(PropertyKey3 key, Object oldValue) {
		setModified(true);
		if (onEvent(key, oldValue, true)) {
			notifyObservers(key, getValue(key));
		}
	}

	@Override
	public void addObserver(PropertyKey3 key, Observer observer) {
		if (key == null || observer == null) {
			return;
		}
		List<Observer> list = observers.computeIfAbsent(key, k -> new ArrayList<>());
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	@Override
	public void removeObserver(PropertyKey3 key, Observer observer) {
		List<Observer> list = observers.get(key);
		if (list != null) {
			list.remove(observer);
			if (list.isEmpty()) {
				observers.remove(key);
			}
		}
	}

	@Override
	public void notifyObservers(PropertyKey3 key, Object value) {
		List<Observer> list = observers.get(key);
		if (list == null) {
			return;
		}
		for (Observer observer : new ArrayList<>(list)) {
			observer.update(null, value);
		}
	}

	// ------------------------------------------------------------------ menus

	/** Lets {@code group} collect the menu entries of this object. */
	public boolean accept(ItemGroup group) {
		return acceptWith(group, this);
	}

	/** Adds the entries of {@code target} to {@code group}; true when the group has entries then. */
	protected boolean acceptWith(ItemGroup group, Settings4 target) {
		if (group == null || target == null) {
			return false;
		}
		target.addMenuItems(group);
		return group.hasItems();
	}

	/** Adds this object's entries to a menu; an object without entries adds nothing. */
	public void addMenuItems(ItemGroup group) {
	}

	// ------------------------------------------------------------------ naming

	public String getName() {
		return name;
	}

	/** The text shown for this object: its label, or its name when it has no label. */
	public String getLabel() {
		return getName();
	}

	public String getDisplayName() {
		String label = getLabel();
		return label == null || label.isEmpty() ? getName() : label;
	}

	@Override
	public String getTitle() {
		return getDisplayName();
	}

	public String getTypeName() {
		return getClass().getSimpleName();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The path of this object: its name. */
	public String getPath() {
		return getName();
	}

	/** Renames the object when it may be edited; false when the name was not taken. */
	public boolean rename(String newName, boolean notify) {
		if (!isEditable()) {
			return false;
		}
		return renameInternal(newName, notify);
	}

	protected boolean renameInternal(String newName, boolean notify) {
		if (newName == null || newName.equals(name)) {
			return false;
		}
		name = newName;
		if (notify) {
			setModified(true);
		}
		return true;
	}

	// ------------------------------------------------------------------ state

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
		if (modified) {
			timestamp = System.currentTimeMillis();
		}
	}

	/** The time (ms) of the last modification, or of the creation when it was not modified since. */
	public long getTimestamp() {
		if (timestamp == 0L && creationDate != null) {
			return creationDate.getTime();
		}
		return timestamp;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	/** Sets the creation date; false when it is the one already set. */
	protected boolean setCreationDate(Date creationDate, boolean notify) {
		if (Objects.equals(this.creationDate, creationDate)) {
			return false;
		}
		this.creationDate = creationDate;
		if (notify) {
			setModified(true);
		}
		return true;
	}

	/** Writes the object to its storage; an object without storage of its own saves nothing. */
	public boolean save(boolean prototype, boolean proposal) {
		return false;
	}

	/** Reads the object from its storage; an object without storage of its own reads nothing. */
	public void load(boolean prototype, boolean proposal) {
	}

	// ------------------------------------------------------------------ free properties

	/** Creates the bag of free properties; null for an object that keeps none. */
	protected PropertyBag createPropertyBag() {
		return new PropertyBag();
	}

	/** The bag of free properties, created on first use; null when the object keeps none. */
	protected PropertyBag getPropertyBag() {
		if (propertyBag == null) {
			propertyBag = createPropertyBag();
		}
		return propertyBag;
	}

	public void setProperty(String name, Object value, boolean notify) {
		PropertyBag bag = getPropertyBag();
		if (bag == null || name == null) {
			return;
		}
		bag.put(name, value);
		if (notify) {
			setModified(true);
		}
	}

	public void removeProperty(String name, boolean notify) {
		PropertyBag bag = getPropertyBag();
		if (bag == null || name == null) {
			return;
		}
		bag.putKey(name);
		if (notify) {
			setModified(true);
		}
	}

	/** The free property {@code property}, or null; the arguments are not used by this class. */
	public Object getProperty(String property, String... args) {
		PropertyBag bag = getPropertyBag();
		return bag == null ? null : bag.getObject(property);
	}

	/** Marks the free property {@code name} as holding a typed value, or clears that mark. */
	public void markTyped(String name, boolean typed) {
		if (typed) {
			typedNames.add(name);
		} else {
			typedNames.remove(name);
		}
	}

	/** Stores a typed value as the free property {@code name}. */
	public void setTypedProperty(String name, TypedValue value, boolean notify) {
		setProperty(name, value, notify);
	}

	/** Stores a property taken over by a meta-import rule as the free property {@code name}. */
	public void setMetaImport(String name, Object value, boolean notify) {
		setProperty(name, value, notify);
	}

	/** Hands each free property, name and value, to {@code action}. */
	public void forEachEntry(BiConsumer<Object, Object> action) {
		PropertyBag bag = getPropertyBag();
		if (bag != null) {
			for (Map.Entry<Object, Object> entry : bag.entrySet()) {
				action.accept(entry.getKey(), entry.getValue());
			}
		}
	}

	/** Creates the typed value (link, attached file) of this object. */
	protected TypedValue createTypedValue() {
		return new TypedValue();
	}

	/** The typed value of this object, created on first use; null when the object has none. */
	public TypedValue getTypedValue() {
		if (typedValue == null) {
			typedValue = createTypedValue();
		}
		return typedValue;
	}
}
