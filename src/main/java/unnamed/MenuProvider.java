package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Can be turned into a node that holds this provider as its entry.
 */
public interface MenuProvider {

    default SceneNode createMenu(boolean force) {
        SceneNode root = new SceneNode();
        root.setEntry(new TransferableNode(this));
        // Only when forced is the tree counted right away; otherwise the root comes back as it is.
        if (force)
            root.countNodes();
        return root;
    }

    /**
     * These defaults make a provider visible, accept no nested providers and report unchecked
     * unless overridden.
     */
    default boolean isHidden() {
        return false;
    }

    default boolean accepts(MenuProvider provider) {
        return false;
    }

    default boolean isCheckedState() {
        return false;
    }

    /**
     * @return the context menu entries of this provider at the given click; none unless overridden
     */
    default Collection<MenuEntry> entriesFor(ClickContext context) {
        return new ArrayList<>();
    }
}
