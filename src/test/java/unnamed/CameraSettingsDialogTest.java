package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.Matrix4;

/** The camera shot dialog of the 4D planning window (opened from the main window): a new shot is kept when applied. */
class CameraSettingsDialogTest {

	/** The session behind the gate with a licence that has the 4D planning, and its planning window opened from the main window's entry. */
	private static MainFrame6 openPlanningWindow(Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		SessionFixture.startSession(project);
		ApplicationFrame main = ApplicationFrame.getInstance();
		MainFrame6[] frame = new MainFrame6[1];
		SwingUtilities.invokeAndWait(() -> {
			SessionFixture.entry(main, "MainFrame6").doClick();
			frame[0] = MainFrame6.getInstance();
		});
		return frame[0];
	}

	@Test
	void applyingANewShotAddsItToTheSchedule(@TempDir Path project) throws Exception {
		MainFrame6[] frame = { openPlanningWindow(project) };
		frame[0].getController().getPrimaryItems().add(new WrappedItem());
		frame[0].getController().getSecondaryItems().add(new WrappedItem());
		AbstractButton shots = SessionFixture.button(frame[0], RunWhenReadyAction.class);
		SwingUtilities.invokeLater(shots::doClick);
		CameraSettingsDialog dialog = SessionFixture.await(CameraSettingsDialog.class);
		assertNotNull(dialog, "the camera shots dialog opens");
		CameraSettingsDialog shotDialog = dialog;
		try {
			// the shot has no keys yet: the dialog asks whether to keep it, and the answer is yes
			SwingUtilities.invokeLater(shotDialog.firstButton::doClick);
			JOptionPane confirm = null;
			for (int i = 0; i < 50 && confirm == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog d && SessionFixture.find(d, JOptionPane.class) != null) {
						confirm = SessionFixture.find(d, JOptionPane.class);
					}
				}
			}
			assertNotNull(confirm);
			SessionFixture.settle(confirm);
			JOptionPane yes = confirm;
			SwingUtilities.invokeAndWait(() -> yes.setValue(JOptionPane.YES_OPTION));
			for (int i = 0; i < 50 && shotDialog.isShowing(); i++) {
				Thread.sleep(100);
			}
			assertFalse(shotDialog.isShowing(), "the applied dialog closes");
			assertTrue(frame[0].getController().getRows().contains(shotDialog.shot), "the new shot is in the schedule");
		} finally {
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
			SwingUtilities.invokeAndWait(() -> {
				shotDialog.dispose();
				frame[0].setVisible(false); // kept for the other tests of the JVM (the window is one per program)
				ApplicationFrame.getInstance().dispose();
			});
		}
	}

	/** An existing shot edited and confirmed with the first button stays in the schedule with its keys. */
	@Test
	void applyingAnExistingShotKeepsItInTheSchedule(@TempDir Path project) throws Exception {
		MainFrame6[] frame = { openPlanningWindow(project) };
		Matrix4 identity = new Matrix4();
		identity.setIdentity();
		Row2 row = new Row2("1", "0", "", 0L, identity);
		CameraKey key = new CameraKey(row);
		row.getKeys().add(key);
		frame[0].getController().add(row);
		// the shot's popup entry opens the dialog on it
		SwingUtilities.invokeLater(() -> ItemActions2.openNewDialog(frame[0], row));
		CameraSettingsDialog dialog = SessionFixture.await(CameraSettingsDialog.class);
		assertNotNull(dialog, "the camera shot dialog opens");
		CameraSettingsDialog shotDialog = dialog;
		try {
			SwingUtilities.invokeLater(shotDialog.firstButton::doClick);
			for (int i = 0; i < 50 && shotDialog.isShowing(); i++) {
				Thread.sleep(100);
			}
			assertFalse(shotDialog.isShowing(), "the applied dialog closes");
			assertTrue(frame[0].getController().getRows().contains(row), "the edited shot stays in the schedule");
			assertTrue(row.getKeys().contains(key), "the edited shot keeps its keys");
		} finally {
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
			SwingUtilities.invokeAndWait(() -> {
				shotDialog.dispose();
				frame[0].setVisible(false);
				ApplicationFrame.getInstance().dispose();
			});
		}
	}
}
