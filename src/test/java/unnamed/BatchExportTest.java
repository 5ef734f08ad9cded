package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.Matrix4;
import geometry.MutablePoint3d;

/** The batch export of the editor window opened from the main window's menu: each group of items to its file, read back the same. */
class BatchExportTest {

	@TempDir
	Path project;

	@Test
	void groupsAreWrittenToFilesThatReadBackToTheSameItems() throws Exception {
		PathResolver.getInstance().setFolder(AppConfig.Folder.EXPORT, project.resolve("exports"));
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		AppContext2 ctx = frame.getContext();
		try {
			Item3 walls = document.getRootNode().create("walls", 0, document, null).getItem();
			Path wallsFile = project.resolve("out").resolve("walls-export.x");
			walls.setValue(ItemKeys.EXPORT_FILE, wallsFile.toString(), false);
			Sphere2 sphere = new Sphere2(ctx, document);
			sphere.setRadius(0.75, true);
			sphere.setTransform(translation(1, 2, 3));
			walls.addItem(sphere);
			Spheroid spheroid = new Spheroid(ctx, document);
			spheroid.setDiameter(2.0);
			spheroid.setHeight(4.0);
			spheroid.setTransform(translation(-5, 0, 1));
			walls.addItem(spheroid);
			Item3 pipes = document.getRootNode().create("pipes", 0, document, null).getItem();
			Sphere2 ball = new Sphere2(ctx, document);
			ball.setRadius(0.25, true);
			pipes.addItem(ball);

			javax.swing.JMenuItem entry = SessionFixture.entry(frame, "EditorModel");
			SwingUtilities.invokeLater(entry::doClick);
			EditorModel editor = SessionFixture.await(EditorModel.class);
			try {
				editor.processItems(List.of(walls, pipes));
			} finally {
				SwingUtilities.invokeAndWait(editor::dispose);
			}

			List<Item2> read = readBack(wallsFile.resolveSibling(exported("walls-export")));
			assertEquals(2, read.size());
			Sphere2 sphereRead = (Sphere2) read.get(0);
			assertEquals(0.75f, sphereRead.getRadius(true));
			assertEquals(sphere.getTransform(), sphereRead.getTransform());
			Spheroid spheroidRead = (Spheroid) read.get(1);
			assertEquals(2.0f, spheroidRead.getDiameter(true));
			assertEquals(4.0f, spheroidRead.getHeight(true));
			assertEquals(spheroid.getTransform(), spheroidRead.getTransform());

			Path pipesFile = project.resolve("exports").resolve(exported("pipes"));
			List<Item2> pipesRead = readBack(pipesFile);
			assertEquals(1, pipesRead.size(), "the group without export file goes to the export folder, under its name");
			assertEquals(0.25f, ((Sphere2) pipesRead.get(0)).getRadius(true));
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		}
	}

	@Test
	void anImportedGroupIsExportedAndSoIsTheGroupAfterIt() throws Exception {
		PathResolver.getInstance().setFolder(AppConfig.Folder.EXPORT, project.resolve("exports"));
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			// a group under the root of the imported files, as the import window puts them
			Item3 scan = document.getDataSet().getRootItem(ChangeSource.ImportedFiles).getNode()
					.create("scan", 0, document, null).getItem();
			scan.addItem(new Sphere2(frame.getContext(), document));
			Item3 pipes = document.getRootNode().create("pipes", 0, document, null).getItem();
			pipes.addItem(new Sphere2(frame.getContext(), document));

			SwingUtilities.invokeLater(SessionFixture.entry(frame, "EditorModel")::doClick);
			EditorModel editor = SessionFixture.await(EditorModel.class);
			try {
				editor.processItems(List.of(scan, pipes));
			} finally {
				SwingUtilities.invokeAndWait(editor::dispose);
			}

			assertEquals(1, readBack(project.resolve("exports").resolve(exported("scan"))).size());
			assertEquals(1, readBack(project.resolve("exports").resolve(exported("pipes"))).size());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		}
	}

	/** A bound (a tube) reads back its ends, its diameter and its end caps. */
	@Test
	void boundReadsBackWhatItWrote() throws Exception {
		Bound bound = new Bound(null, null);
		bound.setEndpoints(new MutablePoint3d(0, 0, 0), new MutablePoint3d(0, 0, 2.5), 0.2);
		bound.configureFaces(new boolean[] { true, false });
		bound.setTransform(translation(4, 5, 6));
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		StateWriter writer = new StateWriter();
		writer.setStream(new java.io.DataOutputStream(bytes));
		bound.writeTo(writer);
		Bound read = new Bound(null, null);
		assertTrue(read.readFrom(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())), null, null));
		assertEquals(bound.getPoint(1, true), read.getPoint(1, true));
		assertEquals(0.4, read.getDiameter(false), 1e-9);
		assertEquals(bound.getTransform(), read.getTransform());
		assertTrue(read.getBounds() != null);
	}

	private static Matrix4 translation(float x, float y, float z) {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		m.setTranslation(new org.jogamp.vecmath.Vector3f(x, y, z));
		return m;
	}

	/** The name the export gives a file named {@code name}: with the export format's extension. */
	private static String exported(String name) {
		return ReportExporter2.attrX.applyExtension(name, false);
	}

	private static List<Item2> readBack(Path file) throws Exception {
		assertTrue(Files.isRegularFile(file), file.toString());
		try (FileInputStream in = new FileInputStream(file.toFile())) {
			Item3 root = new PageLoader(null, null).parseStream(new CountingDataInputStream(in));
			List<Item2> items = new ArrayList<>();
			root.forEachItem(items::add);
			return items;
		}
	}
}
