package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preview window's open-files, opened from the main window's entry: the files chosen are listed in its tree. */
class PreviewFilesTest {

	@TempDir
	Path dir;

	/**
	 * Two files and a missing one given to what the chooser's approval runs (the tag elements' root, the window's
	 * loader): the tree lists one row a file read, under the tag elements, none for the missing file.
	 */
	@Test
	void theOpenedFilesAreListedInTheTree() throws Exception {
		Path project = Files.createDirectories(dir.resolve("project"));
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		// the preview window is made once a program run, for the project then current: this run's session is new
		Field instance = MainFrame.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		FrameWindow[] preview = new FrameWindow[1];
		try {
			JMenuItem entry = SessionFixture.entry(frame, "MainFrame");
			SwingUtilities.invokeAndWait(() -> ((JMenu) ((JPopupMenu) entry.getParent()).getInvoker()).setSelected(true));
			SwingUtilities.invokeAndWait(entry::doClick);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof FrameWindow f) {
					preview[0] = f;
				}
			}
			assertNotNull(preview[0], "the preview window is shown");
			SearchTreeTable table = SessionFixture.find(preview[0].getContentPane(), SearchTreeTable.class);
			List<File> files = List.of(Files.writeString(dir.resolve("a.txt"), "a").toFile(),
					Files.writeString(dir.resolve("b.txt"), "b").toFile(), dir.resolve("gone.txt").toFile());
			Document3 doc = SelectionManager.currentDocument();
			ItemNode root = doc.getDataSet().getRootItem(ChangeSource.TagElements).getRootNode();
			new Controller(frame.getContext(), doc).load(files, root, true, null);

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
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				if (preview[0] != null) {
					preview[0].dispose();
				}
				frame.dispose();
			});
		}
	}
}
