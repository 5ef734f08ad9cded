package unnamed;

import java.util.EventListener;

/**
 * Observer of the node structure of a {@link ProjectContext}. These defaults do nothing, so a node
 * that only needs the type overrides none of them.
 */
public interface Expandable extends EventListener {

	default void onNodeAdded(TextPropertyHolder node) {
	}

	default void onNodeChanged(TextPropertyHolder node) {
	}

	default void onNodeRemoved(TextPropertyHolder node) {
	}

	default void onNodeMoved(TextPropertyHolder node) {
	}

	default void onNodesReloaded(TextPropertyHolder node) {
	}
}
