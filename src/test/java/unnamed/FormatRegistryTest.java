package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormatRegistryTest {

	@TempDir
	Path dir;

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

	/** The import dialog as the user runs it: a DATAL layer file chosen, OK, its tree ends under "ImportedFiles". */
	@Test
	void chosenLayerFileIsImportedIntoTheProject() throws Exception {
		File layer = Files.writeString(dir.resolve("plant.datal"),
				"DATAL header\nNEW PIPE /P1\nNEW BRANCH /B1\nEND\nNEW BRANCH /B2\nEND\nEND\n").toFile();
		new AppConfig(dir);
		Document3 project = new Document3("project", null, false);
		SelectionManager.getInstance().setSceneHandle(project);
		SwingUtilities.invokeAndWait(() -> {
			FormatRegistry dialog = new FormatRegistry(null, new AppContext2(), null);
			dialog.selectedFiles.add(layer);
			dialog.updateState();
			JButton ok = all(dialog.getContentPane(), JButton.class, new ArrayList<>()).stream()
					.filter(b -> b.getActionListeners().length > 0).reduce((first, second) -> second).get();
			SwingUtilities.invokeLater(ok::doClick);
		});
		Item3 imported = project.getDataSet().getRootItem(ChangeSource.ImportedFiles);
		List<Item3> groups = new ArrayList<>();
		for (int i = 0; i < 50 && (groups.isEmpty() || Item3.itemsOf(groups.get(0)).size() < 2); i++) {
			Thread.sleep(100);
			groups.clear();
			imported.forEachChild(groups::add);
		}
		assertEquals(1, groups.size(), "one model per file");
		Item3 pipe = groups.get(0);
		assertEquals("/P1", pipe.getLabel());
		List<String> branches = new ArrayList<>();
		for (Item2 item : Item3.itemsOf(pipe)) {
			branches.add(item.getLabel());
		}
		assertEquals(List.of("/B1", "/B2"), branches);
	}

	/** The options the import dialog offers follow the format of the chosen file. */
	@Test
	void optionsFollowTheFormatOfTheChosenFile() throws Exception {
		File obj = Files.writeString(dir.resolve("mesh.obj"), "v 0 0 0\n").toFile();
		File xml = Files.writeString(dir.resolve("points.xml"), "<a/>").toFile();
		File vsz = Files.writeString(dir.resolve("scene.vsz"), "").toFile();
		SwingUtilities.invokeAndWait(() -> {
			FormatRegistry dialog = new FormatRegistry(null, new AppContext2(), null);
			try {
				dialog.selectedFiles.add(obj);
				dialog.updateState();
				Container pane = dialog.getContentPane();
				assertEquals(obj.getPath(), all(pane, JTextField.class, new ArrayList<>()).get(0).getText());
				List<JCheckBox> checks = all(pane, JCheckBox.class, new ArrayList<>());
				JCheckBox transform = checks.get(0);
				JCheckBox select = checks.get(2);
				JComboBox<?> units = all(pane, JComboBox.class, new ArrayList<>()).get(0);
				assertSame(Unit.METRE, units.getSelectedItem());
				assertTrue(transform.isEnabled(), "a mesh can be placed");
				assertTrue(select.isVisible(), "its parts can be selected");
				assertTrue(units.isEnabled());

				dialog.selectedFiles.set(0, xml);
				dialog.updateState();
				assertTrue(transform.isEnabled());
				assertFalse(select.isVisible());

				dialog.selectedFiles.set(0, vsz);
				dialog.updateState();
				assertFalse(transform.isEnabled(), "a scene of the program keeps its place");
				assertFalse(units.isEnabled(), "and its units");
			} finally {
				dialog.dispose();
			}
		});
	}
}
