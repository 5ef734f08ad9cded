package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

/**
 * A project item holding a list of media files, images and videos, shown in the media preview.
 */
public class Playlist extends Item2 {
	private final List<ListItem2> items = new ArrayList<>();

	public Playlist() {
		super();
	}

	public Playlist(AppContext appContext, Document3 document) {
		super(appContext, document);
	}

	/** The entries in list order. */
	public List<ListItem2> getItems() {
		return Collections.unmodifiableList(items);
	}

	/**
	 * Appends a file: an image entry when ImageIO reads files of its extension, a video entry
	 * otherwise.
	 *
	 * @param allowDuplicate false to keep a file only once: adding it again gives its entry's index
	 * @param notify         true to tell the listeners of the item about the change
	 * @return the index of the file's entry
	 */
	public int addFile(Path file, boolean allowDuplicate, boolean notify) {
		if (!allowDuplicate) {
			for (int i = 0; i < items.size(); i++) {
				if (file.equals(locationOf(items.get(i)))) {
					return i;
				}
			}
		}
		String extension = FilenameUtils.getExtension(file.getFileName().toString());
		ListItem2 item = ImageIO.getImageReadersBySuffix(extension).hasNext() ? new ImageItem(file) : new VideoItem(file);
		items.add(item);
		markModified(notify);
		return items.size() - 1;
	}

	/** Removes the entry at the index. */
	public void removeAt(int index, boolean notify) {
		items.remove(index);
		markModified(notify);
	}

	private static Path locationOf(ListItem2 item) {
		if (item instanceof ImageItem) {
			return ((ImageItem) item).getLocation();
		}
		return item instanceof VideoItem ? ((VideoItem) item).getLocation() : null;
	}
}
