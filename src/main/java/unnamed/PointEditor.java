package unnamed;

import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A window with the table of the points of a shot: a click on a row opens the menu of the key, of
 * the point or of the body named in the clicked column.
 */
public class PointEditor extends JFrame {
	private static final long serialVersionUID = 1L;

	final Document5 project;
	final Row2 handler;
	final JTable table;
	final HashMap<String, Category3> pointsByName = new HashMap<>();
	final HashMap<String, Account> bodiesByName = new HashMap<>();

	public PointEditor(String title, Document5 project, Row2 shot, TableModel model) {
		super(title);
		this.project = project;
		this.handler = shot;
		this.table = new JTable(model);
		this.table.addMouseListener(new EntryTableMouse(this));
		addWindowFocusListener(new PointEditorFocusListener(this, project));
		getContentPane().add(new JScrollPane(table));
		setBounds(100, 100, 450, 300);
	}

	public HashMap<String, Category3> getPointsByName() {
		return pointsByName;
	}

	public HashMap<String, Account> getBodiesByName() {
		return bodiesByName;
	}
}
