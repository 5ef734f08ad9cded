/*
 * Presents a list of Item3 entries as a Swing table, each wrapped in a ValueHolder that also
 * carries a per-row checkbox flag. Items enter through addItem, which filters some of them out,
 * and leave through removeItem or removeRow; each change fires a table event so attached views
 * repaint. getValueAt maps the column index through ItemColumn to build each cell from the item's
 * properties, dates and children, while setValueAt writes only the selection flag. Error texts and
 * date patterns come from the messages array, which is built once when the class loads.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class ItemTableModel extends AbstractTableModel {
    private static final long serialVersionUID = -1849750454719642016L;

	private AppContext source = null;

    /**
     * One ValueHolder per table row, in display order; a row index from the table is a position in
     * this list.
     */
    List<ValueHolder> rows = new ArrayList<>();

    public ItemTableModel(final AppContext src) {
        this.source = src;
    }

    public void refresh() {
        fireTableDataChanged();
    }

    /**
     * Matches by reference, not equals, so a distinct but equal Item3 is not found, and values
     * that are not Item3 never match.
     */
    public boolean containsItem(final Item3 i) {
        for (final Iterator<ValueHolder> it = rows.iterator(); it.hasNext();) {
            final Object o = (it.next()).getValue();
            if ((o instanceof Item3) && (o == i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without firing any event when the item is absent.
     */
    public boolean removeItem(final Item3 i) {
        final int row = indexOfItem(i);
        if (row == -1) {
            return false;
        }
        removeRow(row);
        return true;
    }

    /**
     * Linear scan with the same identity test as containsItem; -1 means not present.
     */
    public int indexOfItem(final Item3 i) {
        for (int row = 0; row < rows.size(); row++) {
            final Object o = (rows.get(row)).getValue();
            if ((o instanceof Item3) && (o == i)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Fires a full data-changed event rather than a rows-deleted event, so views reload every row;
     * List.remove throws IndexOutOfBoundsException for an invalid row.
     */
    public void removeRow(final int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        // Reports one fewer column than ItemColumn has constants.
        return ItemColumn.values().length - 1;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return ItemColumn.fromIndex(columnIndex).getLabel();
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {

        return ItemColumn.fromIndex(columnIndex).getType();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // getItem returns null for an out-of-range row, which gives an empty cell instead of an
        // exception.
        final Item3 item = getItem(rowIndex);
        if (item == null) {
            return null;
        }
        // A row whose item has no share is logged and shows an empty cell in every column.
        if (item.getShare() == null) {
            Log.LOG.error(messages[2]);
            return null;
        }

        String tmp = null;
        Object obj = null;

        // Any exception thrown inside the switch, such as a date parse failure or a file path that
        // is not a String, is logged at debug level and the cell shows null.
        try {
            switch (ItemColumn.fromIndex(columnIndex)) {
            case selectedColumn:
                // The checkbox state lives in the ValueHolder rather than the item, so it belongs
                // to the row.
                return Boolean.valueOf(rows.get(rowIndex).isSelected());
            case idColumn:
                return item.getId();
            case partageColumn:
                return Boolean.valueOf(item.getShare() != null);
            case nameGroupColumn:
                return item.getGroupName();
            case etatColumn:
                // Compares the item's last sync with its last modification: a sync strictly before
                // the modification gives OUTDATED, and a sync at the same instant or later gives
                // UP_TO_DATE because before is strict; with no sync date the cell is empty.
                String syncDate = item.getProperty(ItemKeys.SYNC_DATE);
                Date dSync;
                if (syncDate != null) {
                    if (syncDate.contains("")) {
                        final SimpleDateFormat sdf = DateTimeUtils.createFormatB();
                        dSync = sdf.parse(syncDate);
                    } else {
                        dSync = new Date(Long.parseLong(syncDate));
                    }

                    if (dSync.before(item.getModificationDate())) {
                        return FileState.OUTDATED;
                    } else {
                        return FileState.UP_TO_DATE;
                    }
                }
                return null;
            case projectNameColumn:
                // Read from the application singleton, so every row shows the same current project
                // name.
                return AppContext3.getInstance().getCurrentProject().getName();
            case fileNameColumn:
                // A missing path is logged, but the cell still gets an empty string rather than
                // null.
                obj = item.getProperty(ItemKeys.FILE_PATH);
                if (obj == null) {
                    Log.LOG.error(messages[4]);
                }
                tmp = "";
                if (obj != null) {
                    tmp = ((String) obj).substring(((String) obj).lastIndexOf("") + 1);
                }
                return tmp;
            case originUserColumn:
                return item.getProperty(ItemKeys.ORIGIN_USER);
            case originDateColumn:
                return DateTimeUtils.formatWithPattern(item.getOriginDate(), messages[1]);
            case keyColumn:
                obj = item.getProperty(ItemKeys.FILE_PATH);
                if (obj == null) {
                    Log.LOG.error(messages[0]);
                }
                tmp = "";
                if (obj != null) {
                    tmp = ((String) obj).substring(((String) obj).lastIndexOf("") + 1);
                }
                return tmp;
            case nbChildGroup:
                return item.getChildGroupCount();
            case nbItemGroup:
                // A one-element array lets the lambda increment a counter, because locals captured
                // by a lambda must be effectively final; three items visited give 3.
                final int[] nb = new int[] { 0 };
                item.forEachItem(i -> nb[0]++);
                return Integer.valueOf(nb[0]);
            case datePartageColumn:
                // Parsed the same way as in the state column, then formatted with a pattern taken
                // from messages.
                syncDate = item.getProperty(ItemKeys.SYNC_DATE);
                if (syncDate != null) {
                    Date d;
                    if (syncDate.contains("")) {
                        final SimpleDateFormat sdf = DateTimeUtils.createFormatB();
                        d = sdf.parse(syncDate);
                    } else {
                        d = new Date(Long.parseLong(syncDate));
                    }

                    return DateTimeUtils.formatWithPattern(d, messages[3]);
                }
                return null;
            case defaultColumn:
            default:
                // do nothing
            }
        } catch (final Exception e) {
        	Log.LOG.debug(Log.stackTrace(e));
            return null;
        }
        return null;
    }

    /**
     * Bounds-checked, unlike getRow, where List.get throws for an invalid index.
     */
    private Item3 getItem(final int row) {
        ValueHolder vh = null;
        if ((row >= 0) && (row < rows.size())) {
            vh = rows.get(row);
        }
        return (vh != null ? (Item3) vh.getValue() : null);
    }

    public ValueHolder getRow(final int row) {
        return rows.get(row);
    }

    /**
     * Only items that are neither deleted nor archived and whose ticket is open are added; others
     * are ignored without notice. Duplicates are not checked, so the same item can fill two rows.
     */
    public void addItem(final Item3 item) {
        if (!item.isDeleted() && !item.isArchived()) {
            final Ticket p = item.getTicket();
            if (p.isOpen()) {
                final ValueHolder vh = new ValueHolder(item);
                rows.add(vh);
                fireTableDataChanged();
            }
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the selection checkbox column accepts edits from a view.
        if (columnIndex == ItemColumn.selectedColumn.getIndex()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {

        // A value that is not a Boolean raises ClassCastException, which is logged at debug level;
        // the row stays unchanged and no event fires.
        try {
            boolean dataChanged = false;

            try {
                switch (ItemColumn.fromIndex(columnIndex)) {
                case selectedColumn:
                    rows.get(rowIndex).setValue(((Boolean) value).booleanValue());
                    dataChanged = true;
                    break;
                default:
                    // do nothing
                }
            } catch (final Exception e) {
                throw e;
            }
            if (dataChanged) {
                // Repaints only the edited row.
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        } catch (final Exception e) {
            Log.LOG.debug(Log.stackTrace(e));
        }
    }

	/**
	 * Five message strings, looked up by index in getValueAt and filled once when the class loads.
	 */
	private static final String[] messages;
	static {
		// two packed strings, each made of length-prefixed chunks xored with a key
		final String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 'F';
		int key = 72;
		boolean secondPart = false;
		int pos = -1;
		// Walks the packed text in chunks: each chunk is copied, xored character by character and
		// stored in the next slot, and the character after it gives the next chunk's length.
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int k;
				// The xor mask cycles through seven values, each combined with the current key.
				switch (index % 7) {
				case 0: k = 9; break;
				case 1: k = 125; break;
				case 2: k = 124; break;
				case 3: k = 81; break;
				case 4: k = 38; break;
				case 5: k = 11; break;
				default: k = 72;
				}
				chars[index] = (char) (chars[index] ^ (key ^ k));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first packed string is used up, the loop switches once to a second string
			// with its own first chunk length and key, then stops when that one is used up too.
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 19;
			pos = -1;
			key = 13;
		}
		messages = decoded;
	}
}
