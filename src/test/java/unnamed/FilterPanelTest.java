package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FilterPanelTest {

	static {
		// SwingX's tables load GTK on first use; JavaFX, used by other tests of the same JVM, needs GTK 3
		System.setProperty("jdk.gtk.version", "3");
	}

	static class Named implements MenuProvider {
		final String name;

		Named(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	static SceneNode node(String name) {
		SceneNode node = new SceneNode();
		node.setEntry(new TransferableNode(new Named(name)));
		return node;
	}

	static int waitFor(int expected, IntSupplier rows) throws Exception {
		int[] n = new int[1];
		for (int i = 0; i < 40; i++) {
			SwingUtilities.invokeAndWait(() -> n[0] = rows.getAsInt());
			if (n[0] == expected) {
				break;
			}
			Thread.sleep(100);
		}
		return n[0];
	}

	@Test
	void textTypedInTheFilterNarrowsTheTreeTableAndClearingRestoresIt() throws Exception {
		SearchTreeTable[] table = new SearchTreeTable[1];
		FilterPanel[] panel = new FilterPanel[1];
		List<String> events = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			SceneNode root = node("site");
			for (String name : new String[] { "alpha", "beta", "gamma" }) {
				root.addChild(node(name));
			}
			String[] columns = { "" };
			ItemTreeModel model = new ItemTreeModel(root, columns);
			table[0] = new SearchTreeTable(null, model, new PropertyStore(), true, 20, StringTables.parseMap(columns),
					StringTables.parseConfig(columns), new ArrayList<>(), new PropertyStore());
			table[0].expandAll();
			panel[0] = new FilterPanel(null, columns);
			panel[0].setTable(table[0]);
			panel[0].addFilterListener(new NodeListener() {
				public void applyFilter(FilterEvent event) {
					events.add("apply");
				}

				public void clearFilter(FilterEvent event) {
					events.add("clear");
				}
			});
		});
		assertEquals(3, table[0].getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			panel[0].searchField.setText(" MM ");
			panel[0].submit();
		});
		assertEquals(1, waitFor(1, () -> table[0].getRowCount()), "only gamma holds the text (case ignored)");
		SwingUtilities.invokeAndWait(() -> panel[0].reset());
		assertEquals(3, waitFor(3, () -> table[0].getRowCount()));
		// a blank text or the placeholder clears instead of filtering
		SwingUtilities.invokeAndWait(() -> {
			panel[0].searchField.setText("  ");
			panel[0].submit();
		});
		assertEquals(List.of("apply", "clear", "clear"), events);
	}
}
