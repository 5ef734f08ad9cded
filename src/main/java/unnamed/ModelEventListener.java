package unnamed;

import java.util.EventListener;

/**
 * Told about the events of a task model: its lists loaded or replaced, its items added, edited,
 * updated, selected or deleted, the model opened, closed or saved, and the changes of its views and
 * settings. Each event carries its values by key.
 */
public interface ModelEventListener extends EventListener {

	void listLoaded(ModelEvent event);

	void listReplaced(ModelEvent event);

	void itemAdded(ModelEvent event);

	void itemEdited(ModelEvent event);

	void itemUpdated(ModelEvent event);

	void itemDeleted(ModelEvent event);

	void itemSelected(ModelEvent event);

	void selectionCleared(ModelEvent event);

	void documentChanged(ModelEvent event);

	void modelOpened(ModelEvent event);

	void modelClosed(ModelEvent event);

	void modelSaved(ModelEvent event);

	void filterChanged(ModelEvent event);

	void sortChanged(ModelEvent event);

	void viewChanged(ModelEvent event);

	void scaleChanged(ModelEvent event);

	void undoPerformed(ModelEvent event);

	void redoPerformed(ModelEvent event);

	void importFinished(ModelEvent event);

	void exportFinished(ModelEvent event);

	void refreshRequested(ModelEvent event);

	void settingsChanged(ModelEvent event);

	void periodChanged(ModelEvent event);
}
