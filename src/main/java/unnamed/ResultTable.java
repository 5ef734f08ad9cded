/*
 * Shows rows from a single DefaultTableModel held in a static field, so every ResultTable instance
 * shares the same rows and column identifiers. initColumns names the columns and registers the
 * mouse listener, and it must run before hideColumns or setColumnAlignment index into the column
 * model. Both isCellEditable and setValueAt block edits through the table, so rows change only
 * through the model returned by getTableModel.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

public class ResultTable extends JXTable implements KeyListener, MouseListener {

	public Item2  menu = null;
	/**
	 * Shared by all instances; rows added through one table appear in every other.
	 */
	private static DefaultTableModel model = new DefaultTableModel();

	@SuppressWarnings("unused")
	@Override
	public Class getColumnClass(int column) {
		Object o = null;
		try {
			getValueAt(0, column).getClass();

		} catch (Exception e) {
			Log.LOG.error(Log.stackTrace(e));
		}
		return (null);
	}

	public ResultTable() {
		super(model);
	}

	public DefaultTableModel getTableModel() {
		return (model);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return (false);
	}

	/**
	 * Allows single-row selection, and the column control lets the user toggle which columns are
	 * visible.
	 */
	public void initColumns(String[] tags) {

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		model.setColumnIdentifiers(tags);
		setColumnControlVisible(true);
		setModel(model);

		addMouseListener(this);
	}

	/**
	 * Hides columns by squeezing their width to zero; they stay in the model and keep their
	 * indexes. An out-of-range index throws from the column model.
	 */
	public void hideColumns(int hide[]) {
		for (int i = 0; i < hide.length; i++) {
			getColumnModel().getColumn(hide[i]).setPreferredWidth(0);
			getColumnModel().getColumn(hide[i]).setMinWidth(0);
			getColumnModel().getColumn(hide[i]).setMaxWidth(0);
		}
	}

	/**
	 * Each call builds a new renderer, so setting one column's alignment leaves the other columns
	 * unchanged.
	 */
	public void setColumnAlignment(int col, int align) {
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(align);
		getColumnModel().getColumn(col).setCellRenderer(renderer);
	}

	// cells are read-only: edits are ignored
	@Override
	public void setValueAt(Object aValue, int row, int column) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		int row = getSelectedRow();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public TableModel getModel() {
		return getTableModel();
	}

}
