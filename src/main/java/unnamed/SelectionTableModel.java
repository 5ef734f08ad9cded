/*
 * Shows a list of NamedFlag entries as a table with a checkbox column bound to each entry's
 * enabled flag and a name column. The constructor keeps the list it is given, so later changes to
 * that list appear once refresh fires a data-changed event. Column types and labels come from
 * ColumnKind through fromIndex, and only the checkbox column can be edited from a view.
 * resourceString is built once at class load from a masked literal.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SelectionTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * The same list object the caller passed in; the model does not copy it.
     */
    private final List<NamedFlag> items;

    /**
     * Constructeur.
     */
    public SelectionTableModel(final @TypeUseAnnotation List<NamedFlag> model) {
        this.items = model;
    }

    /**
     * Retourne la liste d'item du modèle
     */
    public List<NamedFlag> getItems() {
        return items;
    }

    /** refresh the model */
    public void refresh() {
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        // One fewer than the number of ColumnKind constants.
        return ColumnKind.values().length - 1;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return ColumnKind.fromIndex(columnIndex).getType();
    }

    @Override
    public String getColumnName(final int column) {
        return ColumnKind.fromIndex(column).getLabel();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // An out-of-range row, or an index that fromIndex rejects, is logged at debug level and
        // gives an empty cell.
        try {
            final NamedFlag item = items.get(rowIndex);

            switch (ColumnKind.fromIndex(columnIndex)) {
            case selectionColumn:
                return Boolean.valueOf(item.getEnabled());
            case caseColumn:
                return item.getName();
            default:
                return null;
            }

        } catch (final Exception e) {
        	Log.LOG.debug(Log.stackTrace(e));
            return null;
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the checkbox column is editable, so the name branch of setValueAt runs only on
        // direct calls.
        if (columnIndex == ColumnKind.selectionColumn.getIndex()) {
            return true;
        } else {
            return false;
        }
    }

    public NamedFlag getItem(final int row) {
        return items.get(row);
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {

        try {

            boolean dataChanged = false;

            // Read before the switch, so a bad row index goes to the outer handler, which logs it
            // as an error and fires no event.
            final NamedFlag item = items.get(rowIndex);
            try {
                switch (ColumnKind.fromIndex(columnIndex)) {
                case selectionColumn:
                    // A value that is not a Boolean throws ClassCastException, which is logged and
                    // leaves the flag unchanged.
                    item.setEnabled(((Boolean) value).booleanValue());
                    dataChanged = true;

                    break;
                case caseColumn:
                    item.setName((String) value);
                    dataChanged = true;

                case defaultColumn:
                    break;
                }
            } catch (final Exception e) {
                throw e;
            }

            if (dataChanged) {
                // Repaints only this row.
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        } catch (final Exception e) {
            Log.LOG.error(Log.stackTrace(e));
        }

    }

	final static public String resourceString;
	static {
		// each character is xored with 127 and a seven-step key
		final char[] result = "".toCharArray();
		int index = 0;
		if (result.length > 0) do {
			int k;
			switch (index % 7) {
			case 0: k = 105; break;
			case 1: k = 22; break;
			case 2: k = 10; break;
			case 3: k = 44; break;
			case 4: k = 106; break;
			case 5: k = 106; break;
			default: k = 10;
			}
			result[index] = (char) (result[index] ^ (127 ^ k));
			index++;
		} while (index < result.length);
		// Interned, so the field holds the pooled instance shared with any equal string constant.
		resourceString = new String(result).intern();
	}

}
