package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint3d;

/** The menu of a point cloud node of the session's project: its cloud and layer exports, clear and remove. */
class CloudExportTest {

	@TempDir
	Path project;

	private ApplicationFrame frame;
	private Document3 document;
	private Item3 layer;
	private ImportedCloudNode node;

	@BeforeEach
	void startSession() throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		document = SessionFixture.startSession(project);
		frame = ApplicationFrame.getInstance();
		AppContext2 ctx = frame.getContext();
		Bound region = new Bound(null, document);
		region.setEndpoints(new MutablePoint3d(0, 0, 0), new MutablePoint3d(10, 0, 0), 12.0);
		region.initialize();
		node = new ImportedCloudNode(ctx, region);
		layer = document.getDefaultLayer();
		layer.addItem(node);
	}

	@AfterEach
	void closeSession() throws Exception {
		SessionFixture.endCloudSession(document);
	}

	/** Export, given an XYZ file of the user, converts its points into the node's cloud; clear drops it again. */
	@Test
	void cloudExportWritesThePointsIntoTheNodesCloud() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 500; i++) {
			text.append(String.format(Locale.ROOT, "%.1f %.1f %.1f 10 20 30%n", i % 10 * 0.5, i / 10 * 0.2, i % 3 * 0.1));
		}
		Path file = Files.writeString(project.resolve("scan.xyz"), text);
		List<MenuEntry> menu = new ArrayList<>(node.entriesFor(null));
		assertEquals(4, menu.size(), "export, layer export, clear, remove");

		SwingUtilities.invokeLater(() -> menu.get(0).getAction().run());
		answerChooser(file.toFile());
		for (int i = 0; i < 100 && !node.hasImportedFile(); i++) { // the job's last step: its points are in before
			Thread.sleep(100);
		}
		assertEquals(500, node.getNumPoints());
		assertTrue(node.hasImportedFile());

		SwingUtilities.invokeAndWait(() -> menu.get(2).getAction().run());
		assertEquals(0, node.getNumPoints());
		assertFalse(node.hasImportedFile());

		SwingUtilities.invokeAndWait(() -> menu.get(3).getAction().run());
		assertFalse(layer.streamItems().anyMatch(item -> item == node), "removed from its layer");
	}

	/**
	 * The layer export samples the items of the node's layer into an XYZ file in the project folder (points a
	 * step apart inside each item), then, once confirmed, converts that file into a cloud beside it.
	 */
	@Test
	void layerExportWritesThePointsOfTheLayersItems() throws Exception {
		Spheroid box = new Spheroid();
		box.setDiameter(1.0);
		box.setHeight(1.0);
		box.rebuild();
		layer.addItem(box);
		layer.setName("layer", false);
		List<MenuEntry> menu = new ArrayList<>(node.entriesFor(null));

		SwingUtilities.invokeLater(() -> menu.get(1).getAction().run());
		Path points = project.resolve("layer.xyz");
		pressOptionButton(0);
		assertTrue(Files.isRegularFile(points), points.toString());
		List<String> lines = Files.readAllLines(points);
		assertTrue(lines.size() > 100, "points sampled in the items: " + lines.size());
		assertEquals(6, lines.get(0).split(" ").length, "x y z r g b");
		pressOptionButton(0);
		Path cloud = project.resolve("layer");
		assertTrue(Files.exists(cloud), "the cloud is written beside the points");
		try (Stream<Path> files = Files.walk(cloud)) {
			assertTrue(files.anyMatch(Files::isRegularFile));
		}
		assertTrue(Files.isRegularFile(points), "the points are kept");
	}

	private static void answerChooser(File file) throws Exception {
		JDialog dialog = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JFileChooser.class) != null);
		JFileChooser chooser = SessionFixture.find(dialog, JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Waits for the next message box and presses its button {@code index}. */
	private static void pressOptionButton(int index) throws Exception {
		JDialog dialog = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JOptionPane.class) != null);
		JOptionPane pane = SessionFixture.find(dialog, JOptionPane.class);
		List<JButton> buttons = SessionFixture.all(pane, JButton.class);
		assertNotNull(buttons.get(index));
		SwingUtilities.invokeAndWait(buttons.get(index)::doClick);
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
	}
}
