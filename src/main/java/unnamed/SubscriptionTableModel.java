/*
 * Table model over a list of FileEntry2 rows, one row per entry, with columns defined by
 * ResultColumn. Reads go through getValueAt, which maps each column to an entry getter and turns
 * any exception into a null cell. Only the selection column is editable. A toggle there is sent to
 * the app-wide subscription store through updateState, and the row is repainted while
 * SubscriptionTable's flag is zero. The list is held by reference, so callers that change it call
 * refresh() to redraw.
 */
package unnamed;

import java.util.List;

import javax.swing.table.AbstractTableModel;

class SubscriptionTableModel extends AbstractTableModel {
    private static final long serialVersionUID = -1849750454719642016L;

    private final List<FileEntry2> rows;

    public SubscriptionTableModel(final List<FileEntry2> rows) {
        this.rows = rows;
    }

    public void refresh() {
        // Tells listeners that any row may have changed, after the shared list was modified
        // outside the model.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        // Reports one column fewer than ResultColumn has constants.
        return ResultColumn.values().length - 1;
    }

    @Override
    public String getColumnName(final int column) {
        return ResultColumn.fromIndex(column).getTitle();
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return ResultColumn.fromIndex(column).getValueClass();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        try {
            final FileEntry2 entry = rows.get(row);
            switch (ResultColumn.fromIndex(column)) {
            case idColumn:
                return entry.getId();
            case selectionColumn:
                // Shown as ticked when the entry is not ignored, the inverse of the ignored
                // column.
                return !entry.isIgnored();
            case chargeColumn:
                return entry.getCharge(false);
            case stateColumn:
                // An ignored entry reads as IGNORE whatever its stored state is.
                return entry.isIgnored() ? SubscriptionState.IGNORE : entry.getState();
            case fileNameColumn:
                return entry.getFileName();
            case nameColumn:
                return entry.getName();
            case originColumn:
                return entry.getOrigin();
            case dateColumn:
                return entry.getDate(false);
            case projectNameColumn:
                return entry.getProjectName();
            case projectIdColumn:
                return entry.getProjectId();
            case originUserColumn:
                return entry.getOriginUser();
            case importedIdColumn:
                return entry.getImportedId();
            case filteredColumn:
                return entry.isFiltered();
            case ignoredColumn:
                return entry.isIgnored();
            case subscriptionState:
                // A null subscription state shows as an empty string rather than null.
                return entry.getSubscriptionState() == null ? "" : entry.getSubscriptionState().getLabel();
            case caseColumn:
                return entry.getCase();
            default:
                return null;
            }
        } catch (final Exception e) {
            Log.LOG.debug(Log.format(e));
            return null;
        }
    }

    public FileEntry2 getRow(final int row) {
        // Unlike getValueAt, this throws on an out-of-range row.
        return rows.get(row);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        if (column == ResultColumn.selectionColumn.getIndex()) {
            final FileEntry2 entry = rows.get(row);
            // Entries without a subscription are always editable. Others are editable only if
            // SubscriptionTable allows the toggle, which goes to SUBSCRIBE for an ignored entry
            // and to IGNORE otherwise.
            if (entry.getSubscription() == null) return true;
            return SubscriptionTable.canApply(entry, entry.isIgnored() ? SubscriptionState.SUBSCRIBE : SubscriptionState.IGNORE);
        }
        return false;
    }

    @Override
    public void setValueAt(final Object aValue, final int row, final int column) {
        final int flag = SubscriptionTable.getFlag();
        try {
            final FileEntry2 entry = rows.get(row);
            boolean byUser = true;

            switch (ResultColumn.fromIndex(column)) {
            case selectionColumn:
                // The value must be a Boolean: ticked maps to SUBSCRIBE and unticked to IGNORE,
                // and any other type throws and is logged.
                final boolean ignore = !(boolean) aValue;
                final SubscriptionState state = ignore ? SubscriptionState.IGNORE : SubscriptionState.SUBSCRIBE;
                AppContext.get().getSubscriptions().updateState(entry, state);
                // the row is only refreshed while the flag is zero
                if (flag != 0) {
                    byUser = false;
                }
                break;
            default:
                // Edits to other columns are dropped without an update event.
                byUser = false;
            }

            if (byUser) {
                fireTableRowsUpdated(row, row);
            }
        } catch (final Exception e) {
            Log.LOG.debug(Log.format(e));
        }
    }
}
