package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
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
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		Installation project = Installation.openInstallation(Files.createDirectory(dir.resolve("project")), true);
		ctx.runSession(PathResolver.getInstance(), project, new java.util.HashMap<>()); // the session loads its project
		WrappedItem item = new WrappedItem();
		ApplicationFrame main = ApplicationFrame.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			main.updateEntries();
			entry(main, "MainFrame3").doClick();
		});
		MainFrame3 frame = MainFrame3.getInstance();
		try {
			assertTrue(frame.isShowing());
			project.getDataSet().getRoot().addChild(item);
			assertEquals(List.of(item), frame.controller.getItems());

			AbstractButton export = button(frame.getContentPane(), ExportReportAction.class);
			assertNotNull(export);
			SwingUtilities.invokeLater(export::doClick);
			JFileChooser chooser = null;
			for (int i = 0; i < 50 && chooser == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog d && find(d, JFileChooser.class) != null) {
						chooser = find(d, JFileChooser.class);
					}
				}
			}
			File report = dir.resolve("ratios.txt").toFile();
			JFileChooser save = chooser;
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
			JOptionPane reveal = null; // the question whether to show the report's folder: no
			for (int i = 0; i < 50 && reveal == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog d && find(d, JOptionPane.class) != null) {
						reveal = find(d, JOptionPane.class);
					}
				}
			}
			JOptionPane answer = reveal;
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
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		Installation project = Installation.openInstallation(Files.createDirectory(dir.resolve("project")), true);
		ctx.runSession(PathResolver.getInstance(), project, new java.util.HashMap<>());
		List<Item2> items = List.of(new WrappedItem(), new WrappedItem());
		items.forEach(project.getDataSet().getRoot()::addChild);
		ApplicationFrame main = ApplicationFrame.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			main.updateEntries();
			entry(main, "MainFrame3").doClick();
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

	/** The entry of the main window's menu bar that opens the window of that name. */
	static javax.swing.JMenuItem entry(ApplicationFrame frame, String name) {
		for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
			javax.swing.JMenu menu = frame.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (menu.getItem(i) != null && name.equals(menu.getItem(i).getName())) {
					return menu.getItem(i);
				}
			}
		}
		throw new AssertionError("no entry " + name);
	}

	private static AbstractButton button(Container c, Class<?> action) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton b && (action.isInstance(b.getAction())
					|| Arrays.stream(b.getActionListeners()).anyMatch(action::isInstance))) {
				return b;
			}
			if (k instanceof Container cc && button(cc, action) != null) {
				return button(cc, action);
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container cc && find(cc, type) != null) {
				return find(cc, type);
			}
		}
		return null;
	}
}
