package unnamed;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * A window that lists configuration values (name, value) in three views of one table model:
 * highlighted by the first column, striped, and with a border on the selected rows.
 */
public class ConfigLoader extends JFrame {
	private static final long serialVersionUID = 1L;

	private final ValueClassTableModel model;

	public ConfigLoader(String title, Object[][] rows, Object[] columnNames) {
		super(title);
		this.model = new ValueClassTableModel(this, rows, columnNames);
		JTabbedPane tabs = new JTabbedPane();
		addTab(tabs, new HighlightTable(this, model));
		addTab(tabs, new StripedTable(this, model));
		addTab(tabs, new SelectionBorderTable(this, model));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().add(tabs, BorderLayout.CENTER);
		setSize(600, 400);
	}

	private static void addTab(JTabbedPane tabs, JTable table) {
		table.setAutoCreateRowSorter(true);
		tabs.addTab(String.valueOf(tabs.getTabCount() + 1), new JScrollPane(table));
	}

	public ValueClassTableModel getModel() {
		return model;
	}

	/**
	 * Opens a window over the configuration of the running program (its system properties).
	 */
	public static void load() {
		Properties properties = System.getProperties();
		List<Object[]> rows = new ArrayList<>();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			rows.add(new Object[] { String.valueOf(entry.getKey()), String.valueOf(entry.getValue()) });
		}
		rows.sort((a, b) -> ((String) a[0]).compareTo((String) b[0]));
		Object[][] data = rows.toArray(new Object[0][]);
		EventQueue.invokeLater(() -> new ConfigLoader("", data, new Object[] { "", "" }).setVisible(true));
	}
}
