package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import geometry.Vector3;

class CopyMenusTest {

	@Test
	void theTableMenuCopiesTheSelectedRowOrAllRowsAfterTheTag() throws Exception {
		JTable table = new JTable(new DefaultTableModel(new Object[][] { { "a" }, { "b" } }, new Object[] { "" }));
		Vector3[] rows = { new Vector3(1, 2, 3), new Vector3(4, 5, 6) };
		JPopupMenu[] menu = new JPopupMenu[1];
		SwingUtilities.invokeAndWait(() -> {
			CopyMenus.addTableMenuItems(table, i -> rows[i], "pivot");
			for (MouseListener l : table.getMouseListeners()) {
				if (l instanceof TablePopupListener) {
					try {
						Field f = TablePopupListener.class.getDeclaredField("menu");
						f.setAccessible(true);
						menu[0] = (JPopupMenu) f.get(l);
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
				}
			}
		});
		assertNotNull(menu[0], "the table gets a popup menu");
		assertEquals(2, menu[0].getComponentCount());

		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(1, 1);
			((JMenuItem) menu[0].getComponent(0)).doClick();
		});
		assertSame(rows[1], ClipboardUtil.getClipboardData(ClipboardUtil.itemFlavor));

		SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu[0].getComponent(1)).doClick());
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(text.startsWith("pivot"), text);
		int first = text.indexOf(rows[0].toString());
		assertTrue(first > 0 && text.indexOf(rows[1].toString(), first) > first, text);
	}

	@Test
	void theLabelMenuCopiesTheTextFromTheTagOn() throws Exception {
		JLabel label = new JLabel("ab");
		SwingUtilities.invokeAndWait(() -> {
			new CopyMenus(label, "", "b", false);
			for (MouseListener l : label.getMouseListeners()) {
				if (l instanceof ComponentPopupListener) {
					try {
						Field f = PopupMenuMouseListener.class.getDeclaredField("popup");
						f.setAccessible(true);
						((JMenuItem) ((JPopupMenu) f.get(l)).getComponent(0)).doClick();
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
				}
			}
		});
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(text.startsWith("b"), text);
	}
}
