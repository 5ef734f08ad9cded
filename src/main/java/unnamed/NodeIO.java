package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads items back from their stored forms. Each stored item type has a type id (its static
 * {@code TYPE_ID}); the binary form starts with it (see {@link Item2#serialize(StateWriter)}), and the
 * text form names it on one of its lines. The item is made with the constructor of its type and
 * reads the rest itself.
 */
public final class NodeIO {

	/** The item types that are stored in the files. */
	private static final String[] STORED_TYPES = { "WrappedItem", "ResizableBox", "Spheroid", "Sphere2", "ClipShape",
			"PlanarElement", "ShapeElement", "FrameLayer" };

	private static Map<Integer, Class<? extends Item2>> types;

	private NodeIO() {
	}

	private static synchronized Map<Integer, Class<? extends Item2>> types() {
		if (types == null) {
			types = new HashMap<>();
			for (String name : STORED_TYPES) {
				try {
					Class<?> c = Class.forName(NodeIO.class.getPackageName() + "." + name);
					Field field = c.getField("TYPE_ID");
					if (Item2.class.isAssignableFrom(c) && Modifier.isStatic(field.getModifiers())) {
						types.put(field.getInt(null), c.asSubclass(Item2.class));
					}
				} catch (ReflectiveOperationException | LinkageError e) {
					Log.LOG.debug(Log.stackTrace(e));
				}
			}
		}
		return types;
	}

	/** The item type with the id {@code typeId}; null when no stored type has it. */
	public static Class<? extends Item2> typeFor(int typeId) {
		return types().get(typeId);
	}

	/** A new item of the type {@code typeId}; null for an unknown type. */
	public static Item2 create(int typeId) {
		Class<? extends Item2> type = typeFor(typeId);
		if (type == null) {
			Log.LOG.error(Item2.getTypeName(typeId));
			return null;
		}
		try {
			Constructor<? extends Item2> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (ReflectiveOperationException e) {
			Log.LOG.error(Log.stackTrace(e));
			return null;
		}
	}

	/**
	 * Reads an item from its binary form: its type id, then what the item wrote. Null when the type is
	 * unknown or the item could not read itself.
	 */
	public static Item2 readNode(DataInputStream input, int kind, String nodeId, String workName, Object options) {
		try {
			Item2 item = create(input.readInt());
			if (item == null || !item.readFrom(input, nodeId, workName)) {
				return null;
			}
			item.nodeKind = kind;
			return item;
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return null;
		}
	}

	/**
	 * Reads the item stored in the payload of {@code request}, an input checked for its revision: its
	 * binary form, read as {@link #readNode(DataInputStream, int, String, String, Object)} reads it,
	 * with the name of the stored file as the node id and the request's format as the work name.
	 * Null when the payload is no such input or holds no item.
	 */
	public static Item2 create(ExportRequest request) {
		if (request == null || !(request.payload instanceof ValidatedInput input) || input.stream() == null) {
			return null;
		}
		Path file = input.path() != null ? input.path().getFileName() : null;
		return readNode(input.stream(), 0, file != null ? file.toString() : null, request.format, request);
	}

	/**
	 * Reads an item from its text form: the first line that ends with the id of a stored type gives
	 * the type, the lines after it are read by the item. Null when no line names a stored type.
	 */
	public static Item2 readNode(List<String> lines, int kind) {
		for (int i = 0; i < lines.size(); i++) {
			String[] tokens = lines.get(i).trim().split("\\W+");
			if (tokens.length == 0) {
				continue;
			}
			int typeId;
			try {
				typeId = Integer.parseInt(tokens[tokens.length - 1]);
			} catch (NumberFormatException e) {
				continue;
			}
			if (typeFor(typeId) == null) {
				continue;
			}
			Item2 item = create(typeId);
			if (item != null) {
				item.nodeKind = kind;
				item.loadProperties(lines.subList(i + 1, lines.size()), null);
			}
			return item;
		}
		return null;
	}
}
