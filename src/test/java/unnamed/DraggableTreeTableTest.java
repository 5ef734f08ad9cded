package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DraggableTreeTableTest {

	static {
		// SwingX's tables load GTK on first use; JavaFX, used by other tests of the same JVM, needs GTK 3
		System.setProperty("jdk.gtk.version", "3");
	}

	/** A row whose context menu offers "open" (the default, bold entry) and "remove". */
	static class Row implements Displayable {
		final String name;
		final List<String> done;

		Row(String name, List<String> done) {
			this.name = name;
			this.done = done;
		}

		@Override
		public Collection<MenuEntry> entriesFor(ClickContext context) {
			List<MenuEntry> entries = new ArrayList<>();
			entries.add(new LabeledItem(Messages.DEFAULT, true, "", () -> done.add("open " + name)));
			entries.add(new LabeledItem(Messages.DEFAULT, false, "", () -> done.add("remove " + name)));
			return entries;
		}
	}

	static MouseEvent press(DraggableTreeTable table, int row, int button, int clicks) {
		Rectangle r = table.getCellRect(row, 0, true);
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		return new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask, r.x + 5,
				r.y + r.height / 2, clicks, button == MouseEvent.BUTTON3, button);
	}

	@Test
	void rightClickOpensTheRowsContextMenuAndDoubleClickRunsItsDefaultEntry() throws Exception {
		List<String> done = Collections.synchronizedList(new ArrayList<>());
		DraggableTreeTable[] table = new DraggableTreeTable[1];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			SceneNode root = new SceneNode();
			root.setEntry(new TransferableNode(new Row("site", done)));
			for (String name : new String[] { "pump", "valve" }) {
				SceneNode child = new SceneNode();
				child.setEntry(new TransferableNode(new Row(name, done)));
				root.addChild(child);
			}
			table[0] = new DraggableTreeTable(new ItemTreeModel(root, new String[] { "" }), null, 20) {
				@Override
				protected SceneNode createRootNode() {
					return root;
				}
			};
			frame.add(new JScrollPane(table[0]));
			frame.setSize(300, 200);
			frame.setVisible(true);
		});
		for (int i = 0; i < 30 && !frame.isActive(); i++) {
			Thread.sleep(100); // menus open only in the active window
		}
		SwingUtilities.invokeAndWait(() -> table[0].mousePressed(press(table[0], 1, MouseEvent.BUTTON3, 1)));
		assertEquals(1, table[0].getSelectedRow(), "right-clicking a row selects it");
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		assertTrue(path.length > 0, "the row's context menu is open");
		JPopupMenu menu = (JPopupMenu) path[0];
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(2, menu.getComponentCount());
			((JMenuItem) menu.getComponent(1)).doClick();
		});
		assertEquals(List.of("remove valve"), done);
		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			table[0].setRowSelectionInterval(0, 0);
			table[0].mousePressed(press(table[0], 0, MouseEvent.BUTTON1, 2));
		});
		for (int i = 0; i < 40 && done.size() < 2; i++) {
			Thread.sleep(50); // the default entry runs on a thread of its own
		}
		assertEquals(List.of("remove valve", "open pump"), done);
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
