package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files dropped on the toolbar of the detection window. */
class DetectionDropTest {

	/**
	 * The kinds of file the window imports are named by hidden (empty) type names: a file with no extension is taken
	 * up to its type check, which lets it go; no file is imported, and none throws.
	 */
	@Test
	void droppedFilesEndAtTheHiddenTypeNames(@TempDir Path project) throws Exception {
		File plain = Files.writeString(project.resolve("points"), "1;2;3\n").toFile();
		File table = Files.writeString(project.resolve("points.csv"), "1;2;3\n").toFile();
		PathResolver.getInstance();
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		Document3 document = Installation.openInstallation(project, true);
		SelectionManager.getInstance().setSceneHandle(document);
		SwingUtilities.invokeAndWait(() -> new ApplicationFrame(ctx, "session").setVisible(true));
		SessionFixture.clickEntry("MainFrame4");
		MainFrame4 frame = SessionFixture.await(MainFrame4.class);
		try {
			// what the window's drop handler hands on
			Method dropped = MainFrame4.class.getDeclaredMethod("importFiles", File[].class);
			dropped.setAccessible(true);
			dropped.invoke(frame, (Object) new File[] { plain, table });
			assertEquals(0, Item3.itemsOf(document.getDataSet().getRootItem(ChangeSource.DacElements)).size());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame.dispose();
				ApplicationFrame.getInstance().dispose();
			});
		}
	}
}
