package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXTreeTable;

/**
 * A small window that shows a tree table of check boxes (groups and tasks, folders and items) for
 * the user to tick. The changes made from its table run through {@link #runTask(Runnable)}, which
 * then calls the window's callback.
 */
public class BaseWindow extends JDialog {

	private final JXTreeTable treeTable;
	private Runnable callback;

	public BaseWindow(Window owner, NodeTreeTableModel model, String title) {
		super(owner, title, ModalityType.MODELESS);
		this.treeTable = new JXTreeTable(model);
		this.treeTable.setRootVisible(false);
		this.treeTable.expandAll();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(treeTable), BorderLayout.CENTER);
		setSize(400, 300);
		setLocationRelativeTo(owner);
	}

	public JXTreeTable getTreeTable() {
		return treeTable;
	}

	/**
	 * @param callback run after each change made through {@link #runTask(Runnable)}
	 */
	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	/**
	 * Runs a change of the shown data, then the callback, and repaints the table.
	 */
	public void runTask(Runnable task) {
		if (task != null) {
			task.run();
		}
		if (callback != null) {
			callback.run();
		}
		treeTable.repaint();
	}
}
