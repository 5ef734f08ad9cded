/*
 * Renders a table cell as a blue-backed panel holding the button that the owning panel maps to
 * that cell's column, and falls back to the default rendering when the map is null or has no
 * button for that column.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ButtonCellRenderer extends DefaultTableCellRenderer {
	final TaskTablePanel owner;
	
	public ButtonCellRenderer(TaskTablePanel taskTablePanel) {
		this.owner = taskTablePanel;
	}

	@Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if(owner.buttonsByColumn == null) {return component;}

        // The map is looked up by model column index, so moved columns keep their buttons.
        JButton button = owner.buttonsByColumn.get(table.convertColumnIndexToModel(column));
        if (button == null) {
            return component;
        }

        // A new panel is built on every call, each wrapping the same stored button object for that
        // column.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.BLUE);
        panel.add(button);
        return panel;
    }
}
