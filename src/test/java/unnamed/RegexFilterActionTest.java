package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

class RegexFilterActionTest {

	static {
		// SwingX's tables load GTK on first use; JavaFX, used by other tests of the same JVM, needs GTK 3
		System.setProperty("jdk.gtk.version", "3");
	}


	@Test
	void theFieldFiltersTheFirstColumnByRegexAndAnEmptyFieldShowsAllRows() {
		JXTable table = new JXTable(new DefaultTableModel(
				new Object[][] { { "pump 1", "a" }, { "valve", "pump" }, { "pump 22", "b" } }, new Object[] { "", "" }));
		JTextField field = new JTextField();
		RegexFilterAction action = new RegexFilterAction(null, "", field, table);

		field.setText("  ^pump \\d$ ");
		action.actionPerformed(null);
		assertEquals(1, table.getRowCount(), "only the first column is matched, by the trimmed expression");
		assertEquals("pump 1", table.getValueAt(0, 0));

		field.setText("   ");
		action.actionPerformed(null);
		assertEquals(3, table.getRowCount());
	}
}
