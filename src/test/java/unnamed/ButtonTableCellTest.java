package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ButtonTableCellTest {

	/** A cell without a value is shown and edited as a blank button. */
	@Test
	void cellWithoutValueIsABlankButton() {
		JTable table = new JTable(new Object[][] { { null } }, new Object[] { "" });
		ButtonTableCell cell = new ButtonTableCell(table, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		}, 0);
		assertEquals("", ((JButton) cell.getTableCellRendererComponent(table, null, false, false, 0, 0)).getText());
		assertEquals("", ((JButton) cell.getTableCellEditorComponent(table, null, false, 0, 0)).getText());
		assertNull(cell.getCellEditorValue());
	}
}
