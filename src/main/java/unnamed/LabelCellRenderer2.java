/*
 * Table cell renderer that draws each cell with the default label; when options are set, it reads
 * the first-column value of the row and checks whether that value is a progress task.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public final class LabelCellRenderer2 extends DefaultTableCellRenderer {
	private PropertyStore options = null;
	
	public LabelCellRenderer2(PropertyStore options) {
		this.options = options;
	}
	
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Without options, the default component is returned straight away.
        if (this.options == null) {
            return component;
        }

        // DefaultTableCellRenderer returns itself, a JLabel, so this cast holds.
        JLabel label = (JLabel) component;

        TableModel model = table.getModel();
        Object rowObject = model.getValueAt(row, 0);

        if (rowObject instanceof ProgressTask) {
            ProgressTask task = (ProgressTask) rowObject;
        }

        // Every path returns the default component.
        return component;
    }
}
