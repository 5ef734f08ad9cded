package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import annotations2.TypeUseMarker;

/**
 * Settings of a point cloud conversion task: what is read, where the result goes and how the data
 * is cut into blocks.
 */
public class TaskConfig {

	/** Where the result of a task is kept. */
	public record Output(@TypeUseMarker Object value) {
	}

	/** Blocks of each chunk of the output. */
	public int capacity = 1;
	/** Points a block may hold; 0 when not set (no limit; the tiles of a conversion then keep their default capacity). */
	public int limit;
	/** Kind of index built. */
	public IndexType kind = IndexType.UNDEFINED;
	/** Files read. */
	public List<BinaryUtil> items = new ArrayList<>();
	/** The file converted. */
	public @TypeUseMarker Path outputPath;
	/** Folder the blocks are written to. */
	public @TypeUseMarker Path basePath;
	/** Smallest extent of a block. */
	public float threshold;
	/** Whether blocks are filtered while they are written. */
	public boolean enabled = true;
	/** Whether previews keep to the configured levels. */
	public boolean strict;
	/** Bounds the task reports to. */
	public @TypeUseMarker BoundingBox2 callback;
	/** The result. */
	public Output result = new Output(null);

	private final Map<Object, Integer> levels = new HashMap<>();

	public TaskConfig() {
	}

	/**
	 * A configuration with the default settings.
	 */
	public static TaskConfig createDefault() {
		return new TaskConfig();
	}

	/**
	 * The level configured for a key (a name or a resolution); 0 when none is.
	 */
	public int findLevel(@TypeUseMarker Object key) {
		return levels.getOrDefault(key, 0);
	}

	public void setLevel(@TypeUseMarker Object key, int level) {
		levels.put(key, level);
	}
}
