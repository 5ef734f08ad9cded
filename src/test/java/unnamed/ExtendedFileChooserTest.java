package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtendedFileChooserTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void gtk3() {
		System.setProperty("jdk.gtk.version", "3");
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container inner) {
				T found = find(inner, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static JFileChooser openChooser() throws Exception {
		for (int i = 0; i < 50; i++) {
			JFileChooser[] chooser = new JFileChooser[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog dialog) {
						chooser[0] = find(dialog.getContentPane(), JFileChooser.class, null);
					}
				}
			});
			if (chooser[0] != null) {
				SessionFixture.settle(chooser[0]);
				return chooser[0];
			}
			Thread.sleep(100);
		}
		return fail("no file dialog opened");
	}

	/** A save dialog with a default name and a kind of file: approving gives the name in the folder, extension added. */
	@Test
	void approvedNameGetsTheExtensionOfTheChosenKind() throws Exception {
		CompletableFuture<Path> result = CompletableFuture.supplyAsync(() -> ExtendedFileChooser.showFileDialogWithOptions(
				"Save", dir, "shot", null, JFileChooser.FILES_ONLY, Arrays.asList(new FileExtension("png")), true));
		JFileChooser chooser = openChooser();
		SwingUtilities.invokeAndWait(() -> find(chooser, JButton.class, chooser.getApproveButtonText()).doClick());
		assertEquals(dir.resolve("shot.png").toAbsolutePath(), result.get(5, TimeUnit.SECONDS));

		CompletableFuture<Path> cancelled = CompletableFuture.supplyAsync(() -> ExtendedFileChooser.showFileDialog("Folder", dir, null));
		JFileChooser second = openChooser();
		SwingUtilities.invokeAndWait(second::cancelSelection);
		assertNull(cancelled.get(5, TimeUnit.SECONDS));
	}

	/** The dialog's icon set before the chooser has shown a dialog. */
	@Test
	void theDialogIconCanBeSetBeforeAnyDialogShows() throws Exception {
		Path icon = Files.createFile(dir.resolve("icon.png"));
		assertDoesNotThrow(() -> new ExtendedFileChooser().setDialogIcon(icon.toString()));
	}
}
