package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

/**
 * The layers of a session: a tree of {@link SceneNode3}s under one root, the views that show it (told of
 * changes to the layers) and its JSON form. Also the shared state of the layer tools: the opaque flag tokens
 * (unset, null, in normal use) and the name of the icon of the last layer kind chosen.
 */
public final class LayerRegistry {
	private static FlagToken[] flags;
	/** The file name of the icon of the last layer kind chosen. */
	public static String lastIconName;

	private final SceneNode3 root;
	private final List<RecordListener> listeners = new ArrayList<>();

	public LayerRegistry() {
		this.root = new SceneNode3(this);
	}

	public static FlagToken[] getFlags() {
		return flags;
	}

	public static void setFlags(FlagToken[] value) {
		flags = value;
	}

	/** The tree of the layers, ready for a tree table: the root and its descendants, counted. */
	public SceneNode getRootNode() {
		return root.createMenu(true);
	}

	/**
	 * The layer at the given path: the layer named as the last element of the path, searched through the whole
	 * tree; the root when the path is empty or no layer has that name.
	 */
	public SceneNode3 findLayer(String path) {
		if (path == null || path.isEmpty()) {
			return root;
		}
		Path fileName = Paths.get(path).getFileName();
		SceneNode3 layer = fileName == null ? null : root.findChild(fileName.toString());
		return layer != null ? layer : root;
	}

	/** Registers a view of the layers; it is told when a layer's title or image changes. */
	public void register(RecordListener view) {
		if (view != null && !listeners.contains(view)) {
			listeners.add(view);
		}
	}

	public List<RecordListener> getListeners() {
		return listeners;
	}

	/** The layers of the tree, the root first, then each layer before its children, as views of the layers. */
	public List<DataView3<? extends Object>> getNodes() {
		List<DataView3<? extends Object>> nodes = new ArrayList<>();
		collect(root, nodes);
		return nodes;
	}

	private static void collect(SceneNode3 layer, List<DataView3<? extends Object>> nodes) {
		DataView3<SceneNode3> view = () -> layer;
		nodes.add(view);
		for (SceneNode3 child : layer.getChildren()) {
			collect(child, nodes);
		}
	}

	/** Writes the tree of the layers as one JSON object: each layer with its name, title, label and visibility. */
	public void write(JsonWriter writer) {
		writer.writeObject(toJson(root));
	}

	private static JsonObject toJson(SceneNode3 layer) {
		JsonObjectBuilder object = Json.createObjectBuilder();
		object.add("name", String.valueOf(layer.getName()));
		object.add("title", String.valueOf(layer.getTitle()));
		object.add("label", String.valueOf(layer.getLabel()));
		object.add("visible", layer.isVisible());
		JsonArrayBuilder children = Json.createArrayBuilder();
		for (SceneNode3 child : layer.getChildren()) {
			children.add(toJson(child));
		}
		object.add("children", children);
		return object.build();
	}
}
