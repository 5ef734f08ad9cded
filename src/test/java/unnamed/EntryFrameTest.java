package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EntryFrameTest {

	static {
		// SwingX's tables load GTK on first use; JavaFX, used by other tests of the same JVM, needs GTK 3
		System.setProperty("jdk.gtk.version", "3");
	}

	static <T> void collect(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Container) {
				collect((Container) child, type, out);
			}
		}
	}

	/** Opens the entry window on a key, from the planning window as the session opens it (one per session). */
	private static EntryFrame openMoveDialog(CameraKey key) {
		MainFrame6 planning = MainFrame6.getInstance() != null ? MainFrame6.getInstance()
				: new MainFrame6(new AppContext2(), new PropertyStore());
		ItemActions2.openMoveDialog(planning, key);
		EntryFrame frame = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof EntryFrame && w.isShowing()) {
				frame = (EntryFrame) w;
			}
		}
		return frame;
	}

	@Test
	void theEventContextActionOpensTheEntryWindowWhereAnEntryIsAdded() throws Exception {
		Row2 shot = new Row2("shot", "1", "", 0L, null);
		CameraKey key = new CameraKey(shot);
		key.setName("crane");
		shot.getKeys().add(key);
		EntryFrame[] frame = new EntryFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = openMoveDialog(key);
			assertNotNull(frame[0], "the entry window is shown");
			assertSame(MainFrame6.getInstance().getController(), frame[0].getStore());
			List<JTextField> fields = new ArrayList<>();
			collect(frame[0].getContentPane(), JTextField.class, fields);
			assertEquals("crane", fields.get(0).getText(), "the name of the event");
			fields.get(1).setText("lift slab");
			List<JButton> buttons = new ArrayList<>();
			collect(frame[0].getContentPane(), JButton.class, buttons);
			buttons.removeIf(b -> b.getActionListeners().length == 0);
			buttons.get(2).doClick(); // add the entry, after the start and end dates
			List<JTable> tables = new ArrayList<>();
			collect(frame[0].getContentPane(), JTable.class, tables);
			assertEquals(1, tables.get(0).getRowCount());
			assertEquals("lift slab", tables.get(0).getValueAt(0, 1));
			frame[0].dispose();
		});
		assertEquals(1, key.getEntries().size());
		assertEquals("lift slab", ((Entry) key.getEntries().get(0)).getDescription());
	}

	@Test
	void theStartDateIsPickedInTheEntryWindowAndGivenToTheEntryAdded() throws Exception {
		Row2 shot = new Row2("shot", "1", "", 0L, null);
		CameraKey key = new CameraKey(shot);
		shot.getKeys().add(key);
		EntryFrame[] frame = new EntryFrame[1];
		List<JButton> buttons = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = openMoveDialog(key);
			collect(frame[0].getContentPane(), JButton.class, buttons);
			buttons.removeIf(b -> b.getActionListeners().length == 0);
		});
		try {
			SwingUtilities.invokeLater(buttons.get(0)::doClick); // the start date, a modal dialog
			DateTimeDialog picker = SessionFixture.await(DateTimeDialog.class);
			assertSame(frame[0].startPicker, picker);
			// the picker's buttons: ok, cancel, below the date and time
			SwingUtilities.invokeAndWait(() -> ((JButton) ((Container) picker.getContentPane().getComponent(1)).getComponent(0)).doClick());
			SwingUtilities.invokeAndWait(buttons.get(2)::doClick); // add the entry
			assertEquals(picker.getDate().getTime(), ((Entry) key.getEntries().get(0)).getStart());
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	/** The window's own main: opened on a key of the planning window's document, it adds an entry. */
	@Test
	void theMainOpensTheEntryWindowOnAKeyOfThePlanningDocument() throws Exception {
		EntryFrame.main(new String[0]);
		EntryFrame[] frame = new EntryFrame[1];
		for (int i = 0; i < 50 && frame[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof EntryFrame f && w.isShowing() && !(w instanceof RecordSearchFrame)) {
						frame[0] = f;
					}
				}
			});
		}
		assertNotNull(frame[0], "the entry window is shown");
		SwingUtilities.invokeAndWait(() -> {
			Document5 document = frame[0].getStore();
			assertSame(MainFrame6.getInstance().getController(), document);
			CameraKey key = document.getKeys().get(0);
			int before = key.getEntries().size();
			List<JTextField> fields = new ArrayList<>();
			collect(frame[0].getContentPane(), JTextField.class, fields);
			fields.get(1).setText("pour slab");
			List<JButton> buttons = new ArrayList<>();
			collect(frame[0].getContentPane(), JButton.class, buttons);
			buttons.removeIf(b -> b.getActionListeners().length == 0);
			buttons.get(2).doClick(); // add the entry, after the start and end dates
			assertEquals(before + 1, key.getEntries().size());
			frame[0].dispose();
			// the theme the main applies decorates later windows: the other tests' windows stay plain
			JFrame.setDefaultLookAndFeelDecorated(false);
			JDialog.setDefaultLookAndFeelDecorated(false);
		});
	}
}
