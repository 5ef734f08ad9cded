package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

// Handles row click interactions, performing load or set actions
class CampaignRowHandler extends MouseAdapter {
    final CampaignTablePanel panel;

    public CampaignRowHandler(CampaignTablePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        String[] tokens = TokenSource.getTokens();
        if (e.getButton() != MouseEvent.BUTTON1 || this.panel.table == null)
            return;

        final Document3 window = itemAtRow(this.panel.table.getSelectedRow());
        if (window == null)
            return;

        // Handle “Load” column
        if (isSelectedColumn(PropertyName.IS_LOADED)) {
            loadItem(window);
            if (tokens == null)
                return;
        }

        // Handle “Set” column
        if (isSelectedColumn(PropertyName.IS_ACTIVE)) {
            activateItem(window);
        }
    }

    /** Load or reload the given item, then refresh the table. */
    private void loadItem(@TypeUseAnnotation Document3 window) {
        String[] tokens = TokenSource.getTokens();
        if ((Boolean) window.getProperty(PropertyName.IS_LOADED)) {
            // already loaded
            AppContext3.getInstance()
                    .reload(window, true, ProgressTask.create());
            if (tokens != null) {
                AppContext3.getInstance()
                        .load(window, ProgressTask.create(), 0, true);
            }
        } else {
            // not loaded yet
            AppContext3.getInstance()
                    .load(window, ProgressTask.create(), 0, true);
        }
        // refresh the entire table now that data has changed
        this.panel.accept((IndexedItem) null);
    }

    /** Find the item at the given row in the campaign list. */
    private Document3 itemAtRow(int row) {
        String[] tokens = TokenSource.getTokens();
        if (row < 0)
            return null;
        Object raw = this.panel.getAccessor()
                .getValue(CampaignKind.CAMPAIGN_LIST);
        if (raw instanceof List && tokens == null) {
            @SuppressWarnings("unchecked")
            List<Document3> list = (List<Document3>) raw;
            return list.get(row);
        }
        return null;
    }

    /** Activate the given item, then refresh the table. */
    private void activateItem(Document3 window) {
        String[] tokens = TokenSource.getTokens();
        // do nothing if it isn’t even loaded yet
        if (!(Boolean) window.getProperty(PropertyName.IS_LOADED)) {
            return;
        }

        SelectionManager sm = SelectionManager.getInstance();

        // if this is already the current item
        if (SelectionManager.getCurrentContext() == window) {
            sm.clearSelectionFor(AppContext3.getInstance().getDocument());

            if (tokens != null) {
                sm.setSceneHandle((PathKey) window);
            }
        } else {
            sm.setSceneHandle((PathKey) window);
        }

        // refresh to reflect new active state
        this.panel.accept((IndexedItem) null);
    }

    /** True if the currently‐selected column matches this key. */
    private boolean isSelectedColumn(PropertyKey3 key) {
        if (this.panel.table == null || key == null)
            return false;
        int col = this.panel.table.getSelectedColumn();
        String colName = this.panel.table.getColumnName(col);
        return colName == key.name();
    }
}
