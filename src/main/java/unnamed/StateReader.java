package unnamed;

import geometry.MapScale;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of an element recorded when an edit starts (its values by name), with the click that started
 * the edit, the object selected, the source of the edit, and the transform applied since.
 */
public class StateReader {

	private final Map<String, Object> values = new HashMap<>();
	private ClickEvent click;
	private Object selectionObject;
	private Object source;
	private MapScale transform;

	public StateReader() {
	}

	public StateReader(Object source, Object selectionObject, ClickEvent click) {
		this.source = source;
		this.selectionObject = selectionObject;
		this.click = click;
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}

	/** The recorded value of the given name, or null. */
	public Object get(String name) {
		return values.get(name);
	}

	/** Same as {@link #get(String)}. */
	public Object readValue(String name) {
		return get(name);
	}

	/** The recorded integer of the given name, or {@code fallback} when there is none. */
	public int getInt(String name, int fallback) {
		Object value = values.get(name);
		return value instanceof Number n ? n.intValue() : fallback;
	}

	public ClickEvent getClick() {
		return click;
	}

	public void setClick(ClickEvent click) {
		this.click = click;
	}

	public Object getSelectionObject() {
		return selectionObject;
	}

	public void setSelectionObject(Object selectionObject) {
		this.selectionObject = selectionObject;
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	/** Records the transform applied since the state was recorded. */
	public void apply(MapScale transform) {
		this.transform = transform;
	}

	public MapScale getTransform() {
		return transform;
	}
}
