/*
 * Filters the table's rows by the text in the field. Trimmed, non-empty text becomes a SwingX
 * regex row filter. Blank text removes any filter, so every row shows again.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.sort.RowFilters;

class RegexFilterAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final TableHost owner;
	private final JTextField field;
	private final JXTable table;

	RegexFilterAction(TableHost owner, String s, JTextField field, JXTable table) {
		super(s);
		this.owner = owner;
		this.field = field;
		this.table = table;
	}

	public void actionPerformed(ActionEvent evt) {	
		String[] state = null;
		String flags = TableHost.flags();

		// Trimming makes a field that holds only spaces count as empty, so that input resets the
		// filter instead of filtering.
		String current = field.getText().trim();
		/*
		 * Case1 - attempted filter with text.
		 */
		if(current.length() > 0)
		{
			table.setRowFilter(RowFilters.regexFilter(0, current));
			if (flags != null) {
				return;
			}
		}
		/*
		 * Case2 - reset the filter to null.
		 */
		table.setRowFilter(null);
	}
}
