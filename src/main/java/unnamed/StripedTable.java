/*
 * Table that gives unselected rows alternating backgrounds, the table's own color and light gray.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class StripedTable extends JTable {
    private static final long serialVersionUID = 1L;
	final ConfigLoader owner12;

	StripedTable(final ConfigLoader ownerLocator4, TableModel tm) {
		super(tm);
		this.owner12 = ownerLocator4;
	}

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        if (!isRowSelected(rowIndex)) {
            // Parity is taken from the view row index, so the stripes stay alternating after
            // sorting; for example, view row 3 is gray and row 4 plain.
            c.setBackground(rowIndex % 2 == 0 ? getBackground() : Color.LIGHT_GRAY);
        }
        return c;
    }
}
