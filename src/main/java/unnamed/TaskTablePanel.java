package unnamed;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A table of the tasks of a task chain: the first column holds the task, the columns named in
 * the given properties hold the button stored under their name, and the other columns show the
 * progress of the task.
 */
public class TaskTablePanel {

	private final Component parent;
	private final String[] columnNames;
	private final DefaultTableModel model;
	private final JTable table;

	/** The button shown in a column, by column index. */
	final Map<Integer, JButton> buttonsByColumn = new HashMap<>();
	/** The columns that show the progress of the task. */
	final List<Integer> panelColumns = new ArrayList<>();
	/** The progress panel of a task in a column, by task label followed by the column index. */
	final Map<String, ProgressPanel> rowPanels = new HashMap<>();

	public TaskTablePanel(Component parent, String[] columnNames, PropertyStore properties) {
		this.parent = parent;
		this.columnNames = columnNames;
		this.model = new DefaultTableModel(columnNames, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		this.table = new JTable(model);
		for (int column = 1; column < columnNames.length; column++) {
			Object button = properties != null ? properties.getValue(columnNames[column]) : null;
			if (button instanceof JButton) {
				buttonsByColumn.put(column, (JButton) button);
				table.getColumnModel().getColumn(column).setCellRenderer(new ButtonCellRenderer(this));
			} else {
				panelColumns.add(column);
				table.getColumnModel().getColumn(column).setCellRenderer(new ProgressCellRenderer(this));
			}
		}
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = table.columnAtPoint(e.getPoint());
				JButton button = column >= 0 ? buttonsByColumn.get(table.convertColumnIndexToModel(column)) : null;
				if (button != null && button.isEnabled() && table.rowAtPoint(e.getPoint()) >= 0) {
					button.doClick();
				}
			}
		});
	}

	public Component getParent() {
		return parent;
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * Shows one row per task of the chain, with the task's progress panel in each progress column.
	 */
	public void loadRows(TaskChain chain) {
		model.setRowCount(0);
		rowPanels.clear();
		if (chain == null || chain.getTasks() == null) {
			return;
		}
		for (ProgressTask task : chain.getTasks()) {
			Object[] row = new Object[columnNames.length];
			row[0] = task;
			for (int column = 1; column < columnNames.length; column++) {
				row[column] = task.getDescription();
			}
			model.addRow(row);
			for (Integer column : panelColumns) {
				ProgressPanel panel = task.getListener() != null ? task.getListener() : new ProgressPanel();
				rowPanels.put(task.getLabel() + "" + column, panel);
			}
		}
	}
}
