package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CampaignRowHandlerTest {

	@TempDir
	Path dir;

	private static void click(JTable table, int row, int column) {
		table.setRowSelectionInterval(row, row);
		table.setColumnSelectionInterval(column, column);
		MouseEvent release = new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
		for (MouseListener listener : table.getMouseListeners()) {
			if (listener instanceof CampaignRowHandler) {
				listener.mouseReleased(release);
			}
		}
	}

	@Test
	void campaignTableLoadsAndActivatesTheClickedCampaign() throws Exception {
		Document3 north = new Document3("north", Files.writeString(dir.resolve("north.txt"), "n"), false);
		Document3 south = new Document3("south", Files.writeString(dir.resolve("south.txt"), "s"), false);
		SelectionGroup group = new SelectionGroup("site", new ArrayList<>(List.of(north, south)), null);
		List<PropertyKey3> columns = List.of(PropertyName.DISPLAY_NAME, PropertyName.COLOR, PropertyName.IS_ACTIVE,
				PropertyName.IS_LOADED);
		JTable[] table = new JTable[1];
		SwingUtilities.invokeAndWait(() -> {
			CampaignTablePanel panel = new CampaignTablePanel(new GroupParameterWidget(new Messages(""),
					CampaignKind.CAMPAIGN_LIST, group, new ArrayList<>(columns), null));
			panel.createComponent();
			table[0] = panel.table;
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(2, table[0].getRowCount());
			assertEquals("south", table[0].getValueAt(1, 0));
			click(table[0], 1, 3);
			assertTrue(south.isLoaded());
			assertFalse(north.isLoaded());
			assertEquals(Boolean.TRUE, table[0].getValueAt(1, 3));
			click(table[0], 1, 2);
			assertSame(south, SelectionManager.getCurrentContext());
			assertEquals(Boolean.TRUE, table[0].getValueAt(1, 2));
		});
	}
}
