package unnamed;

import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

/**
 * A listener for ancestor events that attaches and detaches a
 * {@link ChangeListener} from a {@link ColorSelectionModel}.
 * This helps manage the listener lifecycle, ensuring that the listener is added
 * when the parent component is added to the UI and removed when the parent
 * component is removed.
 */
class ColorModelAncestorListener implements AncestorListener {
    
    /**
     * The {@link ColorSelectionModel} to monitor for color changes.
     */
    private final ColorSelectionModel selectionModel;
    
    /**
     * The {@link ChangeListener} to be added/removed when the ancestor changes.
     */
    private final ChangeListener changeListener;

    /**
     * Constructs a new {@link ColorModelAncestorListener}.
     *
     * @param selectionModel the {@link ColorSelectionModel} that this listener monitors
     * @param changeListener the {@link ChangeListener} to be attached/detached
     */
    ColorModelAncestorListener(final ColorSelectionModel selectionModel,
            final ChangeListener changeListener) {
        this.selectionModel = selectionModel;
        this.changeListener = changeListener;
    }

    /**
     * Called when an ancestor is added to the hierarchy.
     * Adds the {@link ChangeListener} to the color selection model.
     *
     * @param event the {@link AncestorEvent} fired when the ancestor is added
     */
    @Override
    public void ancestorAdded(final AncestorEvent event) {
        selectionModel.addChangeListener(changeListener);
    }

    /**
     * Called when an ancestor is removed from the hierarchy.
     * Removes the {@link ChangeListener} from the color selection model.
     *
     * @param event the {@link AncestorEvent} fired when the ancestor is removed
     */
    @Override
    public void ancestorRemoved(final AncestorEvent event) {
        selectionModel.removeChangeListener(changeListener);
    }

    /**
     * Called when an ancestor is moved in the hierarchy.
     * Does not perform any action in this case.
     *
     * @param event the {@link AncestorEvent} fired when the ancestor is moved
     */
    @Override
    public void ancestorMoved(final AncestorEvent event) {
        // Do nothing
    }
}
