package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** The panorama import dialog of a session, opened at a station of the project. */
class PanoramaImportTest {

	/**
	 * Opened from the main window at the station the user stands at, the dialog's preview of the station is rendered
	 * in the background: the render ends (at the program's missing OpenCL sources) and gives the controls back.
	 */
	@Test
	void theStationsPreviewIsRenderedAndTheControlsComeBack(@TempDir Path dir) throws Exception {
		Path project = Files.createDirectories(dir.resolve("project"));
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		resolver.setProjectPath(project.toString());
		Document3 document = ctx.openDocument(new HashMap<>(), resolver,
				new ProfileRegistry(resolver.getVersion(), resolver.getProjectName()));
		ctx.runSession(resolver, document, new HashMap<>());
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		// the station the user stands at
		SelectionManager.getInstance().setCurrentScene(document.getInfoList().getRootNode());
		DataFileImportTest.clickEntry("ImportDialog");
		ImportDialog dialog = DataFileImportTest.await(ImportDialog.class);
		try {
			List<JButton> buttons = DataFileImportTest.all(dialog.getContentPane(), JButton.class);
			JButton preview = buttons.get(buttons.size() - 1);
			assertTrue(preview.isEnabled(), "a station is given");
			SwingUtilities.invokeAndWait(preview::doClick);
			assertFalse(preview.isEnabled(), "the render runs");
			for (int i = 0; i < 100 && !preview.isEnabled(); i++) {
				Thread.sleep(100);
			}
			assertTrue(preview.isEnabled(), "the render ended");
			assertTrue(dialog.isShowing());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				dialog.dispose();
				ApplicationFrame.getInstance().dispose();
			});
		}
	}
}
