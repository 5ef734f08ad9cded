package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import geometry.MutablePoint3d;

/**
 * A point record of a document: an item placed at one point, read from a table of records (an import
 * file) or picked in the scene. Besides its place it keeps its dates, its id (the key of its row), a
 * description, a category, a typed value (a link), free named fields, and the path of the layer
 * ({@link SceneNode3}) it is shown in.
 */
public class Record extends Item2 {

	private final Map<String, Object> fields = new LinkedHashMap<>();
	private TypedValue value;
	private String valuePath;
	private SceneNode3 sceneGroup;

	public Record() {
	}

	public Record(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	// ------------------------------------------------------------------ place

	/**
	 * Moves the record to {@code point}, a point of document {@code from} (of the record's own document when
	 * null); {@code notify} tells the listeners.
	 */
	public boolean setPoint(MutablePoint3d point, Document3 from, boolean notify) {
		if (point == null) {
			return false;
		}
		MutablePoint3d p = new MutablePoint3d(point);
		if (from != null && getDocument() != null && from != getDocument()) {
			p = PathKey.toWorld(p, from);
			p = new MutablePoint3d(PathKey.toLocal(p, getDocument()));
		}
		return setCenterExact(p.x, p.y, p.z, !notify);
	}

	/** Puts the record in {@code group}; {@code path} is the path of its layer (that of the group when null). */
	public void setParent(Item3 group, String path) {
		if (group != null && group != getParent()) {
			attachTo(group, null, false, false, false, false);
		}
		valuePath = path != null ? path : group != null ? group.getPath() : null;
	}

	/** The path of the layer the record is shown in; null when it has none. */
	public String getValuePath() {
		return valuePath;
	}

	/** The layer node the record is shown in; null until one is set. */
	public SceneNode3 getSceneGroup() {
		return sceneGroup;
	}

	public void setSceneGroup(SceneNode3 sceneGroup) {
		this.sceneGroup = sceneGroup;
	}

	// ------------------------------------------------------------------ identity and texts

	/** Sets the id of the record (the key of its row); {@code notify} tells the listeners. */
	public void setId(String id, boolean notify) {
		if (Objects.equals(getKey(), id)) {
			return;
		}
		setKey(id);
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	/** Sets the description of the record; {@code notify} tells the listeners, {@code light} as a light change. */
	public void setDescription(String description, boolean notify, boolean light) {
		setDescription(description);
		if (notify) {
			fireChange(ChangeType.COMMENTS_MODIFIED, light);
		}
	}

	/** Sets the category of the record; {@code notify} tells the listeners, {@code light} as a light change. */
	public void setCategory(String category, boolean notify, boolean light) {
		setCategory(category);
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, light);
		}
	}

	/** The typed value (link) of the record; an empty one until it is set. */
	@Override
	public TypedValue getTypedValue() {
		return value != null ? value : super.getTypedValue();
	}

	/** Sets the typed value (link) of the record. */
	public void setValue(TypedValue value, boolean notify) {
		this.value = value;
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	// ------------------------------------------------------------------ named fields

	/** The field {@code name} of the record; null when it has none. */
	public Object get(String name) {
		return fields.get(name);
	}

	/** Sets the field {@code name} without telling the listeners. */
	public void put(String name, Object value) {
		fields.put(name, value);
	}

	/** Sets the field {@code name}; {@code notify} tells the listeners. */
	public void set(String name, Object value, boolean notify) {
		if (Objects.equals(fields.put(name, value), value)) {
			return;
		}
		if (notify) {
			fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		}
	}

	/** The record's fields as a map (copy). */
	public Map<String, Object> getFields() {
		return new LinkedHashMap<>(fields);
	}
}
