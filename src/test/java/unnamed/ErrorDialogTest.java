package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The error details of the preview: the number of problems of a checked load and the project they belong to. */
class ErrorDialogTest {

	@Test
	void showsTheProblemCountAndTheProjectOfTheLoad(@TempDir Path project) throws Exception {
		File good = Files.writeString(project.resolve("scan.txt"), "1 2 3").toFile();
		File missing = project.resolve("gone.txt").toFile();
		Controller controller = new Controller(new AppContext2(), Installation.openInstallation(project, true));
		controller.load(List.of(good, missing), null, true, null);

		ErrorDialog[] dialog = new ErrorDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ErrorDialog(null, controller);
			dialog[0].show();
		});
		try {
			assertTrue(dialog[0].frame.isVisible());
			assertTrue(dialog[0].frame.getTitle().contains("1"), dialog[0].frame.getTitle());
			assertTrue(hasLabel(dialog[0].frame.getContentPane(), project.getFileName().toString()));
		} finally {
			SwingUtilities.invokeAndWait(dialog[0].frame::dispose);
		}
	}

	private static boolean hasLabel(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JLabel l && l.getText() != null && l.getText().contains(text)) {
				return true;
			}
			if (k instanceof Container cc && hasLabel(cc, text)) {
				return true;
			}
		}
		return false;
	}
}
