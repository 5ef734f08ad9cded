package unnamed;

import java.util.EventListener;

/**
 * Observer of {@link SelectionModel} changes.
 */
public interface SelectionListener extends EventListener {
    /**
     * Handles a selection model change.
     * 
     * @param model
     *            the updated selection model
     */
    void onSelectionChanged(SelectionModel model);
}
