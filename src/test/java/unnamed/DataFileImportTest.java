package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.Vector3Double;

/** The import of data files (DATAL layers, ATT attachments, RVM plant models) through the import dialog of a session. */
class DataFileImportTest {

	@TempDir
	Path dir;

	/**
	 * Two layer files, two attachment files, a plant model and a missing file chosen, the transform dialog given a
	 * position, OK: each file's model is a group of its own under the imported files, with its items placed there.
	 */
	@Test
	void eachFileIsImportedIntoItsOwnGroupWithTheTransform() throws Exception {
		List<File> files = List.of(
				write("one.datal", "DATAL header\nNEW PIPE /P1\nNEW BRANCH /B1\nEND\nNEW BRANCH /B2\nEND\nEND\n"),
				write("two.datal", "DATAL header\nNEW PIPE /P2\nNEW BRANCH /B3\nEND\nNEW BRANCH /B4\nEND\nEND\n"),
				write("one.att", "ATT header\nNEW PIPE /P1\nNEW ATTACHMENT /A1\nEND\nNEW ATTACHMENT /A2\nEND\nEND\n"),
				write("two.att", "ATT header\nNEW PIPE /P2\nNEW ATTACHMENT /A3\nEND\nNEW ATTACHMENT /A4\nEND\nEND\n"),
				plantModel(dir.resolve("unit.rvm")), dir.resolve("gone.datal").toFile());
		AppContext2 ctx = startSession();
		FormatRegistry[] dialog = new FormatRegistry[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new FormatRegistry(ApplicationFrame.getInstance(), ctx, PathResolver.getInstance());
			dialog[0].selectedFiles.addAll(files);
			dialog[0].updateState();
			JCheckBox transform = SessionFixture.all(dialog[0].getContentPane(), JCheckBox.class).get(0);
			SwingUtilities.invokeLater(transform::doClick);
		});
		TransformDialog placement = SessionFixture.await(TransformDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			placement.setXyzFields(new Vector3Double(10, 20, 30));
			placement.getRootPane().getDefaultButton().doClick();
		});
		Item3 imported = SelectionManager.getCurrentContext().getDataSet().getRootItem(ChangeSource.ImportedFiles);
		try {
			SwingUtilities.invokeAndWait(() -> {
				List<JButton> buttons = SessionFixture.all(dialog[0].getContentPane(), JButton.class);
				SwingUtilities.invokeLater(buttons.get(buttons.size() - 1)::doClick);
			});
			JDialog report = SessionFixture.await(JDialog.class, d -> !SessionFixture.all(d.getContentPane(), JOptionPane.class).isEmpty());
			SwingUtilities.invokeAndWait(report::dispose);

			Map<String, Item3> groups = new HashMap<>();
			imported.forEachChild(group -> groups.put(group.getLabel(), group));
			assertEquals(List.of("/B1", "/B2"), labels(groups.get("/P1")));
			assertEquals(List.of("/B3", "/B4"), labels(groups.get("/P2")));
			assertEquals(List.of("ATTACHMENT /A1", "ATTACHMENT /A2"), labels(groups.get("one")));
			assertEquals(List.of("ATTACHMENT /A3", "ATTACHMENT /A4"), labels(groups.get("two")));
			assertEquals(5, groups.size(), "one group a file read, none for the missing one: " + groups.keySet());
			assertEquals(new Vector3Double(10, 20, 30), translation(Item3.itemsOf(groups.get("one")).get(0)));

			List<Item2> primitives = new ArrayList<>();
			groups.get("unit").visitAll(primitives::add);
			assertEquals(List.of("/PUMP1", "/PUMP1", "/PUMP2"), primitives.stream().map(Item2::getLabel).toList());
			assertEquals(new Vector3Double(11, 22, 33), translation(primitives.get(0)), "placed as read, then moved");
		} finally {
			SwingUtilities.invokeAndWait(ApplicationFrame.getInstance()::dispose);
		}
	}

	/**
	 * A CAD file chosen in the import dialog of the main window's entry, OK: its import stops at the SDK's licence
	 * check, and the tray's rows, opened by its button, show the file's error.
	 */
	@Test
	void aCadFileStopsAtTheSdksLicenceCheck() throws Exception {
		File file = write("part.step", "ISO-10303-21;\n");
		FormatRegistry dialog = chosenInImportDialog(file);
		NotificationTray tray = NotificationTray.getInstance();
		List<Reporter> notices = new ArrayList<>();
		try {
			ok(dialog);
			assertEquals(0, dialog.exportWorker.get(30, TimeUnit.SECONDS), "no file read");
			assertEquals(0, Item3.itemsOf(SelectionManager.getCurrentContext().getDataSet().getRootItem(ChangeSource.ImportedFiles)).size());
			SwingUtilities.invokeAndWait(() -> tray.items.values().stream().filter(r -> file.getPath().equals(r.getName())).forEach(notices::add));
			assertEquals(1, notices.size(), "the file's error notice");
			SwingUtilities.invokeAndWait(tray.getButton()::doClick);
			SessionFixture.await(JWindow.class, w -> SessionFixture.all(w, JLabel.class).stream().anyMatch(l -> "part.step".equals(l.getText()))
					&& SessionFixture.all(w, JTextArea.class).stream().anyMatch(t -> t.isShowing() && file.getPath().equals(t.getText())));
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				tray.hidePopup();
				notices.forEach(tray::dismissEntry);
			});
			SwingUtilities.invokeAndWait(ApplicationFrame.getInstance()::dispose);
		}
	}

	/** A plant model chosen in the import dialog of the main window's entry and gone before OK: the report tells its error. */
	@Test
	void theReportCountsTheErrorOfAMissingFile() throws Exception {
		FormatRegistry dialog = chosenInImportDialog(plantModel(dir.resolve("unit.rvm")));
		try {
			Files.delete(dir.resolve("unit.rvm"));
			ok(dialog);
			JDialog report = SessionFixture.await(JDialog.class, d -> !SessionFixture.all(d.getContentPane(), JOptionPane.class).isEmpty());
			String text = SessionFixture.find(report.getContentPane(), JTextArea.class).getText();
			assertTrue(text.contains(dir.resolve("unit.rvm") + LogLevel2.ERROR.getLabel() + "1"), "one error for the file: " + text);
			SwingUtilities.invokeAndWait(report::dispose);
		} finally {
			SwingUtilities.invokeAndWait(ApplicationFrame.getInstance()::dispose);
		}
	}

	/** The import dialog opened from the main window's entry, the file chosen in its file dialog. */
	private FormatRegistry chosenInImportDialog(File file) throws Exception {
		startSession();
		SessionFixture.clickEntry("FormatRegistry");
		SessionFixture.choose(file.toPath());
		return SessionFixture.await(FormatRegistry.class);
	}

	/** Clicks the import dialog's OK, and waits for its import to start. */
	private static void ok(FormatRegistry dialog) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JButton> buttons = SessionFixture.all(dialog.getContentPane(), JButton.class);
			SwingUtilities.invokeLater(buttons.get(buttons.size() - 1)::doClick);
		});
		for (int i = 0; i < 50 && dialog.exportWorker == null; i++) {
			Thread.sleep(100);
		}
	}

	private AppContext2 startSession() throws Exception {
		Path project = Files.createDirectories(dir.resolve("project"));
		SessionFixture.startSession(project);
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		return ApplicationFrame.getInstance().getContext();
	}

	private File write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	/**
	 * A plant model in the binary RVM layout: a site group holding two groups, one with two primitives at (1, 2, 3)
	 * and (1, 2, 4), one with a primitive at (5, 0, 0).
	 */
	static File plantModel(Path file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		chunk(out, "HEAD", new byte[8]);
		chunk(out, "CNTB", group("/SITE"));
		chunk(out, "CNTB", group("/PUMP1"));
		chunk(out, "PRIM", primitive(1, 2, 3));
		chunk(out, "PRIM", primitive(1, 2, 4));
		chunk(out, "CNTE", new byte[4]);
		chunk(out, "CNTB", group("/PUMP2"));
		chunk(out, "PRIM", primitive(5, 0, 0));
		chunk(out, "CNTE", new byte[4]);
		chunk(out, "CNTE", new byte[4]);
		chunk(out, "END:", new byte[4]);
		return Files.write(file, bytes.toByteArray()).toFile();
	}

	/** A chunk: its identifier a letter a word, the offset of the next chunk, a reserved word, then its body. */
	private static void chunk(DataOutputStream out, String id, byte[] body) throws IOException {
		for (char c : id.toCharArray()) {
			out.writeInt(c);
		}
		out.writeInt(out.size() + 8 + body.length);
		out.writeInt(1);
		out.write(body);
	}

	private static byte[] group(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int words = name.length() / 4 + 1;
		out.writeInt(2);
		out.writeInt(words);
		out.write(Arrays.copyOf(name.getBytes(), 4 * words));
		out.writeFloat(0);
		out.writeFloat(0);
		out.writeFloat(0);
		out.writeInt(1);
		return bytes.toByteArray();
	}

	private static byte[] primitive(float x, float y, float z) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeInt(2);
		for (float value : new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1, x, y, z, -1, -1, -1, 1, 1, 1, 2, 2, 2 }) {
			out.writeFloat(value);
		}
		return bytes.toByteArray();
	}

	private static List<String> labels(Item3 group) {
		assertNotNull(group);
		return Item3.itemsOf(group).stream().map(Item2::getLabel).toList();
	}

	private static Vector3Double translation(Item2 item) {
		Vector3Double translation = new Vector3Double();
		item.getMatrix().get(translation);
		return translation;
	}
}
