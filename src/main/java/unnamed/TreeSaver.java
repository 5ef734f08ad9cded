package unnamed;

import java.util.Arrays;

import geometry.MapScale;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TreeSaver {
	public boolean save(File file, Document2 config, GroupedLog log, MapScale matrix) {
		Map<Path,ItemNode> paths = new HashMap<>();
		Path path = file.toPath();
		if (file.exists()) {
			Log.warn(strings[2], path);
			FileUtil.delete(file);
		}

		try {
			try (ZipArchive zipArchive = new ZipArchive(path, ArchiveOption.AUTO_MOUNT, ArchiveOption.CREATE)) {
				if (config instanceof Item3 item) {
					writeTree(zipArchive, zipArchive.resolve(), item);
					return true;
				} else {
					Log.info(strings[0]);
				}
			}
		} catch (UncheckedIoException e) {
			Log.error(e.getCause(), strings[4]);
		} catch (IOException e) {
			Log.error(e, strings[1]);
		} catch (Exception e) {
			Log.error(e, strings[1]);
		}

		return false;
	}

	private void writeTree(ZipArchive zipArchive, Path root, Item3 item) {
		try (DataOutputStream output = new DataOutputStream(zipArchive.openOutputStream(WriteMode.CREATE_OR_TRUNCATE, root.resolve(strings[6])))) {
			item.write(newSerializer(output));
		} catch (Exception e) {
			throw new UncheckedIoException(e);
		}

		AtomicInteger itemIndex = new AtomicInteger();
		AtomicInteger nodeIndex = new AtomicInteger();
		item.forEachChild(child -> writeTree(zipArchive, root.resolve(String.format(strings[5], itemIndex.incrementAndGet(), child.getName())), child));
		item.forEachItem(node -> writeNode(zipArchive, root.resolve(String.format(strings[7], nodeIndex.incrementAndGet(), node.getName())), node));
	}

	private void writeNode(ZipArchive zipArchive, Path nodePath, Item2 node) {
		try (DataOutputStream output = new DataOutputStream(zipArchive.openOutputStream(WriteMode.CREATE_OR_TRUNCATE, nodePath.resolve(strings[8] + node.getIndex())))) {
			node.serialize(newSerializer(output));
		} catch (Exception e) {
			throw new UncheckedIoException(e);
		}
	}

	private StateWriter newSerializer(DataOutputStream output) {
		StateWriter serializer = new StateWriter();
		serializer.setStream(output);
		serializer.setHeader(strings[3]);
		serializer.setVersion(FlagHolder.DEFAULT_VALUE);
		return serializer;
	}

	private static final String[] strings;

	// Decodes this class's string table.
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001d';
		int offset = -1;
		int salt = 57;
		boolean lastPart = false;
		if (packed.isEmpty()) { Arrays.fill(decoded, ""); strings = decoded; } else while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key = switch (pos % 7) {
					case 0 -> 59;
					case 1 -> 8;
					case 2 -> 112;
					case 3 -> 70;
					case 4 -> 67;
					case 5 -> 82;
					default -> 15;
				};
				chars[pos] = (char) (chars[pos] ^ (salt ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}

			if (lastPart) {
				strings = decoded;
				break;
			}

			packed = "";
			packedLength = "".length();
			chunkLength = '\u0006';
			offset = -1;
			salt = 16;
			lastPart = true;
		}
	}
}
