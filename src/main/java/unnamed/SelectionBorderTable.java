/*
 * Table that marks every cell of a selected row with a red line above and below, plus one pixel of
 * empty space on the left and right.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class SelectionBorderTable extends JTable {
    private static final long serialVersionUID = 1L;

	SelectionBorderTable(ConfigLoader ownerLocator7, TableModel tm) {
		super(tm);
		this.ownerLocator7 = ownerLocator7;
	}

	private Border highlightBorder = new MatteBorder(1, 0, 1, 0, Color.RED);
    private Border paddingBorder = new EmptyBorder(0, 1, 0, 1);
    /**
     * The red matte border is the outer part and the empty padding the inner part, so the content
     * sits one pixel in from each side.
     */
    private Border selectedBorder = new CompoundBorder(highlightBorder, paddingBorder);

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        // The cast requires the renderer component to be a JComponent.
        JComponent jc = (JComponent)c;
        // Cells in unselected rows keep whatever border the renderer gave them.
        if (isRowSelected(rowIndex)) {
            jc.setBorder(selectedBorder);
        }
        return c;
    }
	final ConfigLoader ownerLocator7;
}
