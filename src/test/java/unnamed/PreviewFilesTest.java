package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preview window's open-files, opened from the main window's entry: the files chosen are listed in its tree. */
class PreviewFilesTest {

	@TempDir
	Path dir;

	/**
	 * Open files in the preview window, three files chosen in the file dialog, one of them gone before the content
	 * path is confirmed: the tree lists one row a file read, under the tag elements, and the error report counts one.
	 */
	@Test
	void theOpenedFilesAreListedInTheTree() throws Exception {
		Path project = Files.createDirectories(dir.resolve("project"));
		Path files = Files.createDirectories(dir.resolve("files"));
		for (String name : List.of("a.txt", "b.txt", "gone.txt")) {
			Files.writeString(files.resolve(name), name);
		}
		SessionFixture.startSession(project);
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		// the preview window is made once a program run, for the project then current: this run's session is new
		Field instance = MainFrame.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		SessionFixture.clickEntry("MainFrame");
		FrameWindow preview = SessionFixture.await(FrameWindow.class);
		try {
			JButton open = SessionFixture.find(SessionFixture.find(preview.getContentPane(), JToolBar.class), JButton.class);
			SwingUtilities.invokeLater(open::doClick);
			SessionFixture.choose(files);
			JDialog prompt = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JOptionPane.class) != null);
			Files.delete(files.resolve("gone.txt"));
			SwingUtilities.invokeAndWait(SessionFixture.all(prompt.getContentPane(), JButton.class).get(0)::doClick);

			JFrame errors = SessionFixture.await(JFrame.class, f -> !(f instanceof ApplicationFrame) && f != preview);
			assertTrue(errors.getTitle().contains("1"), "the error report counts the missing file: " + errors.getTitle());
			SearchTreeTable table = SessionFixture.find(preview.getContentPane(), SearchTreeTable.class);
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < 50 && rows.size() < 3; i++) {
				Thread.sleep(100);
				rows.clear();
				SwingUtilities.invokeAndWait(() -> {
					table.expandAll();
					for (int r = 0; r < table.getRowCount(); r++) {
						Object node = ((TreeTableRowNode) table.getPathForRow(r).getLastPathComponent()).getNodeData().getNode();
						rows.add(node instanceof ElementNode e ? e.getModel().getName() : String.valueOf(node));
					}
				});
			}
			assertEquals(List.of(ChangeSource.TagElements.getCode(), "a.txt", "b.txt"), rows);
			SwingUtilities.invokeAndWait(errors::dispose);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				preview.dispose();
				ApplicationFrame.getInstance().dispose();
			});
		}
	}
}
