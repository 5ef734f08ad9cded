package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import filter.Workspace;

/** The project panel's add-files button: the platform's file dialog, answered with the mouse as a user answers it. */
class AddFilesTest {

	@Test
	void twoFilesChosenInTheDialogBecomeInputsOfTheWorkspace(@TempDir Path project, @TempDir Path folder) throws Exception {
		File first = Files.writeString(folder.resolve("first.e57"), "x").toFile();
		File second = Files.writeString(folder.resolve("second.e57"), "y").toFile();
		SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			ProjectPanel.currentDirectory = folder.toFile();
			SwingUtilities.invokeLater(SessionFixture.button(frame.getProjectPanel().getPanel(), OpenFilesAction.class)::doClick);
			// the Swing windows wait, held by an undecorated modal dialog, while the native dialog shows
			SessionFixture.await(JDialog.class, JDialog::isUndecorated);
			Thread.sleep(2000);
			// no window manager gives the native dialog (at the top left) the keyboard: the mouse chooses
			Robot robot = new Robot();
			robot.setAutoDelay(50);
			robot.mouseMove(300, 300); // both files taken by a band dragged from below the list
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			for (int y = 280; y >= 80; y -= 20) {
				robot.mouseMove(300, y);
			}
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseMove(1046, 798); // the dialog's open button
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			List<File> chosen = List.of(first, second);
			for (int i = 0; i < 50 && !Workspace.getInstance().getInputFiles().containsAll(chosen); i++) {
				Thread.sleep(100);
			}
			assertTrue(Workspace.getInstance().getInputFiles().containsAll(chosen), Workspace.getInstance().getInputFiles().toString());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
