package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The query of a document for the point chunks to show: the chunk layer that holds them and the items
 * that match the query.
 */
public class Query {

	private ChunkLayer layer;
	private final List<Item2> matches = new ArrayList<>();

	public Query() {
	}

	public Query(ChunkLayer layer, List<Item2> matches) {
		this.layer = layer;
		if (matches != null) {
			this.matches.addAll(matches);
		}
	}

	public ChunkLayer getChunkLayer() {
		return layer;
	}

	/** Same as {@link #getChunkLayer()}. */
	public ChunkLayer getLayer() {
		return layer;
	}

	public void setLayer(ChunkLayer layer) {
		this.layer = layer;
	}

	public synchronized void setMatches(List<Item2> items) {
		matches.clear();
		if (items != null) {
			matches.addAll(items);
		}
	}

	public synchronized List<Item2> getMatches() {
		return Collections.unmodifiableList(new ArrayList<>(matches));
	}

	/** Runs the action on each item that matches the query. */
	public void forEachMatch(Consumer<? super Item2> action) {
		for (Item2 item : getMatches()) {
			action.accept(item);
		}
	}
}
