package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The comparison window of the current project and its report: a header line, then a line per item. */
class MainFrame3Test {

	@Test
	void exportsTheRatioTableOfTheProjectItems(@TempDir Path dir) throws Exception {
		Document3 project = SessionFixture.startSession(Files.createDirectory(dir.resolve("project"))); // the session loads its project
		WrappedItem item = new WrappedItem();
		ApplicationFrame main = ApplicationFrame.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			main.updateEntries();
			SessionFixture.entry(main, "MainFrame3").doClick();
		});
		MainFrame3 frame = MainFrame3.getInstance();
		try {
			assertTrue(frame.isShowing());
			project.getDataSet().getRoot().addChild(item);
			assertEquals(List.of(item), frame.controller.getItems());

			AbstractButton export = SessionFixture.button(frame.getContentPane(), ExportReportAction.class);
			assertNotNull(export);
			SwingUtilities.invokeLater(export::doClick);
			JDialog saving = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JFileChooser.class) != null);
			JFileChooser save = SessionFixture.find(saving, JFileChooser.class);
			File report = dir.resolve("ratios.txt").toFile();
			SwingUtilities.invokeAndWait(() -> {
				save.setSelectedFile(report);
				save.approveSelection();
			});
			String itemText = item.toText(false);
			for (int i = 0; i < 50 && !(report.exists() && Files.readString(report.toPath()).contains(itemText)); i++) {
				Thread.sleep(100);
			}
			List<String> lines = Files.readAllLines(report.toPath());
			assertTrue(lines.size() >= 2 && String.join("\n", lines.subList(1, lines.size())).contains(itemText.trim()),
					"a header line, then the item's line: " + lines);
			// the question whether to show the report's folder: no, answered once its show has queued the shown event,
			// which resets the pane's value
			JDialog question = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JOptionPane.class) != null);
			JOptionPane answer = SessionFixture.find(question, JOptionPane.class);
			SwingUtilities.invokeAndWait(() -> answer.setValue(JOptionPane.NO_OPTION));
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame.dispose();
				main.dispose();
			});
		}
	}

	@Test
	void listsTheItemsOfTheDocumentInItsTable(@TempDir Path dir) throws Exception {
		Document3 project = SessionFixture.startSession(Files.createDirectory(dir.resolve("project")));
		List<Item2> items = List.of(new WrappedItem(), new WrappedItem());
		items.forEach(project.getDataSet().getRoot()::addChild);
		ApplicationFrame main = ApplicationFrame.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			main.updateEntries();
			SessionFixture.entry(main, "MainFrame3").doClick();
		});
		MainFrame3 frame = MainFrame3.getInstance();
		try {
			assertTrue(frame.isShowing());
			ColumnTableView table = frame.controller.getTable();
			assertEquals(2, table.getRowCount());
			for (int row = 0; row < 2; row++) {
				int selected = row;
				MenuProvider[] value = new MenuProvider[1];
				SwingUtilities.invokeAndWait(() -> {
					table.setRowSelectionInterval(selected, selected);
					value[0] = table.getSelectedValue();
				});
				assertEquals(items.get(row), ((PageNodeView) value[0]).getNode());
			}
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame.dispose();
				main.dispose();
			});
		}
	}
}
