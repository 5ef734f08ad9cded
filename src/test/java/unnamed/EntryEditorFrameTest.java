package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EntryEditorFrameTest {

	static <T> List<T> collect(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Container) {
				collect((Container) child, type, out);
			}
		}
		return out;
	}

	static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return type.cast(w);
			}
		}
		return null;
	}

	@Test
	void theShotsPropertiesGetTheTextAndTheDatePicked() throws Exception {
		Row2 shot = new Row2("shot", "1", "", 0L, null);
		shot.getKeys().add(new CameraKey(shot));
		Document5 session = new Document5(new AppContext2());
		SwingUtilities.invokeAndWait(() -> new EntryEditorFrame(session, shot));
		EntryEditorFrame frame = showing(EntryEditorFrame.class);
		assertNotNull(frame, "the properties window is shown");
		List<JButton> buttons = collect(frame.getContentPane(), JButton.class, new ArrayList<>());
		SwingUtilities.invokeAndWait(() -> collect(frame.getContentPane(), JTextField.class, new ArrayList<>()).get(0)
				.setText("stop at noon"));
		SwingUtilities.invokeLater(() -> buttons.get(0).doClick()); // the date picker, a modal dialog
		DateTimeDialog picker = null;
		for (int i = 0; i < 50 && picker == null; i++) {
			Thread.sleep(100);
			picker = showing(DateTimeDialog.class);
		}
		assertNotNull(picker, "the date is asked for");
		DateTimeDialog p = picker;
		// the picker's buttons: ok, cancel, below the date and time
		SwingUtilities.invokeAndWait(() -> ((JButton) ((Container) p.getContentPane().getComponent(1)).getComponent(0)).doClick());
		SwingUtilities.invokeAndWait(() -> {}); // the picker's modal loop ends, its date is taken
		SwingUtilities.invokeAndWait(() -> buttons.get(1).doClick()); // ok
		assertFalse(frame.isVisible());
		assertEquals(1, shot.getEntryCount());
		assertEquals("stop at noon", shot.getEntry().getText());
		assertEquals(p.getDate(), shot.getEntry().getStart().getTime());
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void okWithoutPickingADateSavesTheEntry() throws Exception {
		Row2 shot = new Row2("shot", "1", "", 0L, null);
		shot.getKeys().add(new CameraKey(shot));
		Document5 session = new Document5(new AppContext2());
		SwingUtilities.invokeAndWait(() -> new EntryEditorFrame(session, shot));
		EntryEditorFrame frame = showing(EntryEditorFrame.class);
		List<JButton> buttons = collect(frame.getContentPane(), JButton.class, new ArrayList<>());
		SwingUtilities.invokeAndWait(() -> collect(frame.getContentPane(), JTextField.class, new ArrayList<>()).get(0)
				.setText("stop at noon"));
		SwingUtilities.invokeAndWait(() -> buttons.get(1).doClick()); // ok
		assertFalse(frame.isVisible());
		assertEquals(1, shot.getEntryCount());
		assertEquals("stop at noon", shot.getEntry().getText());
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
