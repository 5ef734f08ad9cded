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
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import geometry.Matrix4;

class RecordSearchFrameTest {

	@BeforeAll
	static void gtk3() {
		System.setProperty("jdk.gtk.version", "3");
	}

	private static <T extends Component> List<T> all(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container inner) {
				all(inner, type, found);
			}
		}
		return found;
	}

	/** Opened on a key of a shot, the search window offers the shot's other keys; its close button hides it. */
	@Test
	void searchWindowOffersTheOtherKeysOfTheShot() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MainFrame6 main = MainFrame6.getInstance() != null ? MainFrame6.getInstance() : new MainFrame6(new AppContext2(), new PropertyStore());
			Matrix4 identity = new Matrix4();
			identity.setIdentity();
			Row2 shot = new Row2("shot", "1", "", 0L, identity);
			for (String name : new String[] { "k1", "k2", "k3" }) {
				CameraKey key = new CameraKey(shot);
				key.setName(name);
				shot.getChildren().add(key);
			}
			ItemActions2.openEditDialog(main, (CameraKey) shot.getChildren().get(0));
			RecordSearchFrame frame = null;
			for (Window w : Window.getWindows()) {
				if (w instanceof RecordSearchFrame f && f.isShowing()) {
					frame = f;
				}
			}
			assertNotNull(frame, "the search window is shown");
			try {
				JComboBox<?> names = all(frame.getContentPane(), JComboBox.class, new ArrayList<>()).get(0);
				assertEquals(2, names.getItemCount());
				assertEquals("k2", names.getItemAt(0));
				assertEquals("k3", names.getItemAt(1));
				assertTrue(frame.getCache().containsKey("k3"));
				for (JButton button : all(frame.getContentPane(), JButton.class, new ArrayList<>())) {
					if (button.getActionListeners().length > 0 && button.getActionListeners()[0] instanceof CloseWindowListener) {
						button.doClick();
					}
				}
				assertFalse(frame.isVisible());
			} finally {
				frame.dispose();
				main.setVisible(false);
			}
		});
	}

	/** The window's own main: opened on a key of the planning window's document; its close button hides it. */
	@Test
	void theMainOpensTheSearchWindowOnAKeyOfThePlanningDocument() throws Exception {
		RecordSearchFrame.main(new String[0]);
		RecordSearchFrame[] frame = new RecordSearchFrame[1];
		for (int i = 0; i < 50 && frame[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof RecordSearchFrame f && f.isShowing()) {
						frame[0] = f;
					}
				}
			});
		}
		assertNotNull(frame[0], "the search window is shown");
		SwingUtilities.invokeAndWait(() -> {
			assertSame(MainFrame6.getInstance().getController(), frame[0].getStore());
			for (JButton button : all(frame[0].getContentPane(), JButton.class, new ArrayList<>())) {
				if (button.getActionListeners().length > 0 && button.getActionListeners()[0] instanceof CloseWindowListener) {
					button.doClick();
				}
			}
			assertFalse(frame[0].isVisible());
			frame[0].dispose();
			// the theme the main applies decorates later windows: the other tests' windows stay plain
			JFrame.setDefaultLookAndFeelDecorated(false);
			JDialog.setDefaultLookAndFeelDecorated(false);
		});
	}
}
