package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Writes a group of items to a text file named after the group, in the given directory: the
 * text form of each item with its header, one after the other.
 */
public final class GroupWriter {

	private GroupWriter() {
	}

	/**
	 * @return whether the file was written; the file written, or the failure, goes to the log
	 */
	public static boolean write(Path directory, String groupKey, List<Item2> items, Log2 log) {
		Path file = directory.resolve(groupKey);
		try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			for (Item2 item : items) {
				item.writeWithHeader(writer);
			}
			log.logInfo(file.toString());
			return true;
		} catch (IOException e) {
			log.logError(file + ": " + e.getMessage());
			return false;
		}
	}
}
