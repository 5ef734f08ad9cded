package unnamed;

import java.util.Arrays;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class MetadataLoader {
	private final Document4 config;
	
    public MetadataLoader(Document4 config) {
    	this.config = config;;
    }

    public Item3 open() {
        try {
            Map<Path,ItemNode> paths = new HashMap<>();
            Path path = this.config.getFile().toPath();

            ZipArchive zipArchive = new ZipArchive(path, ArchiveOption.AUTO_MOUNT);

            zipArchive.walk(WalkMode.FILES).forEach(child -> visitPath(zipArchive, child, paths));

            ItemNode node = paths.get(zipArchive.resolve());
            if (node != null) {
                Item3 root = node.item();
                new AssetBuilder(root, this.config.getFile(), FileValidator.MSZ2, true, false, false, false, false, this.config.getContext(), null, this.config.isRunning(), this.config.isDirty(), null, false, FlagHolder.DEFAULT_VALUE, strings[9], null).build();
                return root;
            }

			Log.info(strings[4], path);
			return null;
		} catch (IOException e) {
			Log.error(e, strings[1]);
		}

		return null;
	}

	private ItemNode findParentNode(Map<Path,ItemNode> paths, Path parent) {
		Path parentPath = parent.getParent();
	    if (parentPath == null) {
            return this.config.getContext();
        }

	    return paths.get(parentPath);
    }
    
    private void visitPath(ZipArchive zipArchive, Path child, Map<Path,ItemNode> paths) {
		String childName = child.getFileName().toString();
		if (childName.equals(strings[5])) {
			readMeta(zipArchive, child, paths);
		}

        if (childName.startsWith(strings[8])) {
            Item2 node = readNode(zipArchive, child, childName);

			attachToParent(child, paths, node);
			finishNode(node);
		} else {
			Log.info(strings[0], child);
		}
	}

	// Nothing further is done once a node has been attached.
	private void finishNode(Item2 node) {
	}

	private void attachToParent(Path child, Map<Path, ItemNode> paths, Item2 node) {
		ItemNode parentNode = this.findParentNode(paths, child.getParent());
	    if (parentNode != null && parentNode.getHandler() != null) {
            parentNode.getHandler().accept(node, parentNode);
        } else {
            parentNode.item().addChild(node);
        }
	}

	private Item2 readNode(ZipArchive zipArchive, Path child, String childName) {
		try {
			int revision = TokenizerFactory.parseOrDefault(childName.substring(strings[2].length()), -1);
			try (CountingDataInputStream input = new CountingDataInputStream(zipArchive.openInputStream(child))) {
				ValidatedInput validatedInput = new ValidatedInput(revision, input, child);
				return NodeIO.create(new ExportRequest(validatedInput, null, true, strings[9], FlagHolder.DEFAULT_VALUE, null));
			}
		} catch (Exception e) {
			Log.error(e, strings[3], child);
		}
		
		return null;
	}
	
	private void readMeta(ZipArchive zipArchive, Path child, Map<Path,ItemNode> paths) {
        try (DataInputStream input = new DataInputStream(zipArchive.openInputStream(child))) {
            PropertyStore context = Item3.read(input, strings[6], FlagHolder.DEFAULT_VALUE);

            Path parentPath = child.getParent();
			ItemNode parentNode = findParentNode(paths, parentPath);
			paths.put(parentPath, ItemNode.create(null, context, this.config.getParent(), null, null, null, parentNode, this.config.isReadable(), this.config.isHidden()));
		} catch (Exception e) {
			Log.error(e, strings[7], child);
		}
	}

	private static final String[] strings;

	// Decodes this class's string table.
	static {
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = 'J';
		int offset = -1;
		int salt = 30;
		boolean lastPart = false;
		if (packed.isEmpty()) { Arrays.fill(decoded, ""); strings = decoded; } else while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key = switch (pos % 7) {
					case 0 -> 29;
					case 1 -> 101;
					case 2 -> 88;
					case 3 -> 22;
					case 4 -> 67;
					case 5 -> 48;
					default -> 66;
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
			salt = 112;
			lastPart = true;
		}
	}
}
