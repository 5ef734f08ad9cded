package unnamed;

import java.awt.BorderLayout;
import java.awt.Point;
import java.text.DateFormat;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;

/**
 * A panel that shows the documents of a {@link NodeTableModel} in a table (with a column control
 * popup and Ctrl+A to select all its rows) beside a list of dated entries; the button under the
 * list adds a new entry that copies the data of the selected one.
 */
public class Host2 extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Put in front of the date in the name of a new list entry. */
	static String namePrefix = "";

	/** The field and location the default item is prompted with. */
	public static final JTextField PRIMARY = new JTextField();
	public static final Point SECONDARY = new Point();

	final JXTable table;
	final JList<ListEntry> entryList;
	final DateFormat dateFormat = DateFormat.getDateTimeInstance();

	public Host2(NodeTableModel model) {
		super(new BorderLayout());
		this.table = new JXTable(model);
		this.table.setColumnControl(new PopupColumnControlButton(this, table));
		this.table.setColumnControlVisible(true);
		this.table.addKeyListener(new SelectAllKeyListener(this, this));

		this.entryList = new JList<>(new DefaultListModel<>());
		JButton addButton = new JButton(namePrefix);
		addButton.addMouseListener(new ListItemAddHandler(this));
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JScrollPane(entryList), BorderLayout.CENTER);
		listPanel.add(addButton, BorderLayout.SOUTH);

		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(table), listPanel), BorderLayout.CENTER);
	}
}
