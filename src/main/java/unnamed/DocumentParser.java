package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;

import geometry.Matrix4;
import geometry.Matrix4Double;

/**
 * Reads the structure of a plant model file in the binary RVM layout into a tree of
 * {@link TreeNode3}: a node for each group, named as in the file, with the group's translation
 * and the number of its primitives as attributes. The file is a sequence of chunks, each with a
 * four-letter identifier (each letter in a big-endian 32-bit word), the offset of the next chunk
 * and a reserved word; strings are stored as their length in 4-byte words followed by the bytes.
 * <p>
 * The options of the reading that other parsers of the file share are static fields with their
 * getters and setters.
 */
public class DocumentParser {

	private static final String GROUP_BEGIN = "CNTB";
	private static final String GROUP_END = "CNTE";
	private static final String PRIMITIVE = "PRIM";
	private static final String FILE_END = "END:";

	/** Whether a group that holds only one child is replaced by that child. */
	public static boolean pullUpOnly;
	/** Whether the names of the top groups lose the prefix they share. */
	public static boolean stripPrefix;
	/** Whether the tree read is wrapped in a root of its own. */
	public static boolean wrapRoot;

	private static String state;
	private static String flag;
	private static String text;
	private static String marker;

	/** How paths found in the file are taken. */
	public ParseMode mode = ParseMode.IGNORE;
	/** The statistics of the reading: groups read, primitives read, chunks skipped. */
	public final int[] defaultTypes = new int[3];

	private final ItemNode<?> parent;
	private final Document3 document;
	private final boolean enabled;
	private final boolean readNames;
	private final boolean readPrimitives;
	private final Object reporter;
	private final TreeNode3 rootNode = new TreeNode3();
	private ColorPalette style;
	private Matrix4Double eventSource;
	private BiConsumer<Long, Long> progressListener = BaseSceneLoader.NO_PROGRESS;
	private File file;
	private volatile int pageCount;
	private volatile int failedCount;

	/**
	 * @param parent the node the items read go under
	 * @param document the workspace read into
	 * @param enabled whether the items read are enabled
	 * @param readNames whether the groups get the names of the file
	 * @param readPrimitives whether the primitives of each group are counted
	 * @param reporter the log of the reading
	 */
	public DocumentParser(ItemNode<?> parent, Document3 document, boolean enabled, boolean readNames,
			boolean readPrimitives, Object reporter) {
		this.parent = parent;
		this.document = document;
		this.enabled = enabled;
		this.readNames = readNames;
		this.readPrimitives = readPrimitives;
		this.reporter = reporter;
	}

	public static String readState() {
		return state;
	}

	public static void setState(String value) {
		state = value;
	}

	public static String getFlag() {
		return flag;
	}

	public static void setFlag(String value) {
		flag = value;
	}

	public static String currentText() {
		return text;
	}

	public static void setCurrentText(String value) {
		text = value;
	}

	/** The marker of the reading going on, or null. */
	public static String currentMarker() {
		return marker;
	}

	public static void setMarker(String value) {
		marker = value;
	}

	/** The key of an attribute as written in the file: trimmed and without surrounding quotes. */
	public static String toKey(String key) {
		if (key == null) {
			return "";
		}
		String trimmed = key.trim();
		if (trimmed.length() >= 2 && trimmed.startsWith("'") && trimmed.endsWith("'")) {
			trimmed = trimmed.substring(1, trimmed.length() - 1);
		}
		return trimmed;
	}

	public TreeNode3 getRootNode() {
		return rootNode;
	}

	public void setStyle(ColorPalette style) {
		this.style = style;
	}

	public void setEventSource(Matrix4Double eventSource) {
		this.eventSource = eventSource;
	}

	/** Told the bytes read and the size of the file as the reading goes on. */
	public void setProgressListener(BiConsumer<Long, Long> listener) {
		this.progressListener = listener == null ? BaseSceneLoader.NO_PROGRESS : listener;
	}

	/**
	 * Sets the file read.
	 *
	 * @throws IOException when it cannot be read
	 */
	public void setFile(File file) throws IOException {
		if (file == null || !file.canRead()) {
			throw new IOException(String.valueOf(file));
		}
		this.file = file;
		// the tree read is named after the file, as the attachment reader names its tree
		rootNode.setName(org.apache.commons.io.FilenameUtils.getBaseName(file.getName()));
	}

	/** The number of groups read. */
	public int getPageCount() {
		return pageCount;
	}

	/** The number of chunks that could not be read and were skipped. */
	public int getFailedCount() {
		return failedCount;
	}

	/**
	 * Reads the file into the node's children on the executor.
	 *
	 * @return whether the file was read to its end
	 */
	public Future<Boolean> startParsing(TreeNode3 root, ExecutorService executor) {
		return executor.submit(() -> parse(root));
	}

	private boolean parse(TreeNode3 root) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		long size = bytes.length;
		Deque<TreeNode3> open = new ArrayDeque<>();
		open.push(root);
		try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes))) {
			long position = 0;
			while (true) {
				String id = readId(in);
				long next = in.readInt() & 0xFFFFFFFFL;
				in.readInt();
				position += 24;
				if (FILE_END.equals(id)) {
					progressListener.accept(size, size);
					return true;
				}
				long skip;
				if (GROUP_BEGIN.equals(id)) {
					in.readInt();
					int nameWords = in.readInt();
					String name = readString(in, nameWords);
					float x = in.readFloat();
					float y = in.readFloat();
					float z = in.readFloat();
					in.readInt();
					TreeNode3 node = new TreeNode3();
					node.setName(readNames ? name : String.valueOf(pageCount));
					node.setAttribute("x", String.valueOf(x));
					node.setAttribute("y", String.valueOf(y));
					node.setAttribute("z", String.valueOf(z));
					open.peek().addChild(node);
					open.push(node);
					pageCount++;
					defaultTypes[0]++;
					int read = 4 * (6 + nameWords);
					skip = next - position - read;
					position += read;
				} else if (GROUP_END.equals(id)) {
					if (open.size() > 1) {
						open.pop();
					}
					skip = next - position;
				} else if (PRIMITIVE.equals(id)) {
					int read = 0;
					if (readPrimitives) {
						TreeNode3 group = open.peek();
						String count = group.getAttribute("primitives");
						int primitives = count == null || count.isEmpty() ? 0 : Integer.parseInt(count);
						group.setAttribute("primitives", String.valueOf(primitives + 1));
						addPrimitive(group, in);
						read = 4 * 14;
					}
					defaultTypes[1]++;
					skip = next - position - read;
					position += read;
				} else {
					failedCount++;
					defaultTypes[2]++;
					skip = next - position;
				}
				if (skip < 0 || next > size) {
					failedCount++;
					return false;
				}
				in.skipBytes((int) skip);
				position = next;
				progressListener.accept(position, size);
			}
		} catch (EOFException e) {
			return false;
		}
	}

	/**
	 * Reads the placement of a primitive (its version and kind, then its 3 x 4 matrix, column after
	 * column) and adds to the group an item at that place, moved by the transform of the reading.
	 */
	private void addPrimitive(TreeNode3 group, DataInputStream in) throws IOException {
		in.readInt();
		in.readInt();
		float[] m = new float[12];
		for (int i = 0; i < m.length; i++) {
			m[i] = in.readFloat();
		}
		Matrix4 placement = new Matrix4(new float[] { m[0], m[3], m[6], m[9], m[1], m[4], m[7], m[10], m[2], m[5],
				m[8], m[11], 0, 0, 0, 1 });
		Sphere2 item = new Sphere2(AppContext.getInstance(), document);
		item.setLabel(group.getName(), false);
		item.setTransform(TransformUtil.combine(eventSource == null ? null : new Matrix4(eventSource), placement));
		item.setScale(0.2f, false);
		if (group.getExtras() == null) {
			group.setExtras(new java.util.ArrayList<>());
		}
		group.getExtras().add(item);
	}

	/** Reads a chunk identifier: four letters, each in a big-endian 32-bit word. */
	private static String readId(DataInputStream in) throws IOException {
		char[] id = new char[4];
		for (int i = 0; i < 4; i++) {
			id[i] = (char) in.readInt();
		}
		return new String(id);
	}

	/** Reads the bytes of a string of the given length in 4-byte words (ended by zeros). */
	private static String readString(DataInputStream in, int words) throws IOException {
		byte[] bytes = new byte[4 * words];
		in.readFully(bytes);
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end, StandardCharsets.ISO_8859_1);
	}
}
