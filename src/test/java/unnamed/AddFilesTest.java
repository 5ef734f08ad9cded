package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import filter.Workspace;

/** The project panel's add-files button: the platform's file dialog, answered as a user answers it; its inputs tab lists the files. */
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
			SessionFixture.choose(folder);
			List<File> chosen = List.of(first, second);
			for (int i = 0; i < 50 && !Workspace.getInstance().getInputFiles().containsAll(chosen); i++) {
				Thread.sleep(100);
			}
			assertTrue(Workspace.getInstance().getInputFiles().containsAll(chosen), Workspace.getInstance().getInputFiles().toString());
			// the panel's inputs tab lists them, a row a file, once its table has loaded the change
			ProjectHandler inputs = SessionFixture.find(frame.getProjectPanel().getPanel(), ProjectHandler.class);
			List<String> rows = new ArrayList<>();
			List<String> names = List.of("first.e57", "second.e57");
			for (int i = 0; i < 50 && !rows.containsAll(names); i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					rows.clear();
					for (int r = 0; r < inputs.getRowCount(); r++) {
						rows.add(((TreeTableRowNode) inputs.getPathForRow(r).getLastPathComponent()).getNodeData().getNode().toString());
					}
				});
			}
			assertTrue(rows.containsAll(names), rows.toString());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
