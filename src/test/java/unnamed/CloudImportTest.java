package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint3d;

/** Point clouds of the text formats imported into a cloud node of a project. */
class CloudImportTest {

	/**
	 * A PTX scan (its header: columns, rows, scanner position, axes and transform, then x y z intensity r g b) and
	 * an XYZ file: the node shows every point of each, and none of the PTX header.
	 */
	@Test
	void ptxAndXyzFilesAreShownPointForPoint(@TempDir Path dir) throws Exception {
		StringBuilder ptx = new StringBuilder("20\n10\n0 0 0\n1 0 0\n0 1 0\n0 0 1\n1 0 0 0\n0 1 0 0\n0 0 1 0\n0 0 0 1\n");
		StringBuilder xyz = new StringBuilder();
		Set<String> expected = new HashSet<>();
		for (int i = 0; i < 200; i++) {
			ptx.append(String.format(Locale.ROOT, "%d.5 %d.25 3.0 0.5 10 20 200%n", i % 20, i / 20));
			xyz.append(String.format(Locale.ROOT, "%d.5 %d.25 3.0%n", i % 20, i / 20));
			expected.add(String.format(Locale.ROOT, "%d.5 %d.25 3.0", i % 20, i / 20));
		}
		AppContext2 session = new AppContext2();
		try {
			Document3 project = new Document3("site", Files.writeString(dir.resolve("site.txt"), "x"), false);
			for (Path file : new Path[] { Files.writeString(dir.resolve("scan.ptx"), ptx),
					Files.writeString(dir.resolve("scan.xyz"), xyz) }) {
				Bound region = new Bound(null, project);
				region.setEndpoints(new MutablePoint3d(0, 0, 0), new MutablePoint3d(10, 0, 0), 12.0);
				region.initialize();
				ImportedCloudNode node = new ImportedCloudNode(session, region);

				assertTrue(node.importCloud(file, null, false), file.toString());
				Bounds2 cloud = node.getRenderCache().getBounds();
				Set<String> read = new HashSet<>();
				cloud.getTile().traverse(ColorMode.DEPTH_FIRST, tile -> {
					tile.ensureLoaded();
					tile.forEachItems(p -> read.add(String.format(Locale.ROOT, "%.1f %.2f %.1f", p.getX(), p.getY(), p.getZ())),
							false);
					return true;
				});
				assertEquals(expected, read, file.toString());
				assertEquals(200, cloud.getSettings().getPointCount(), file.toString());
			}
		} finally {
			// the node's cloud joined the session's states
			AppContext3.getInstance().getNodes().clear();
			session.shutdown();
		}
	}

	/**
	 * From the main window, behind the licence gate: a PTS file chosen in the file dialog of the cloud entry,
	 * with an item selected, is imported and its points are drawn in the main window's 3D view; the tray keeps the
	 * job's row only, without an error.
	 */
	@Test
	void aPtsCloudImportedFromTheMainWindowIsDrawnInTheView(@TempDir Path project) throws Exception {
		StringBuilder pts = new StringBuilder("300\n");
		Set<String> expected = new HashSet<>();
		for (int i = 0; i < 300; i++) {
			pts.append(String.format(Locale.ROOT, "%d.5 %d.25 0.5 -20 200 30 40%n", i % 20, i / 20));
			expected.add(String.format(Locale.ROOT, "%d.5 %d.25 0.5", i % 20, i / 20));
		}
		Path file = Files.writeString(project.resolve("scan.pts"), pts);
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			Item2 item = FlyWalkView3DTest.cubeItem(1, frame.getContext(), SelectionManager.getCurrentContext());
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectItem(item));
			Set<Integer> before = new HashSet<>(NotificationTray.getInstance().items.keySet());
			SessionFixture.importCloud(file);

			GameHost canvas = frame.getView().getViewInstance().getCanvas();
			List<PointGroup> groups = new ArrayList<>();
			// Java3D lists a group among its parent's children before it makes it live: until every point is in a live group
			for (int i = 0; i < 100 && (groups.stream().mapToInt(PointGroup::getPointCount).sum() < 300
					|| !groups.stream().allMatch(PointGroup::isLive)); i++) {
				Thread.sleep(100);
				groups.clear();
				collect(canvas.getViewManager().getRootGroup(), groups);
			}
			assertEquals(300, groups.stream().mapToInt(PointGroup::getPointCount).sum(), "the view draws every point");
			Set<String> drawn = new HashSet<>();
			double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
			for (PointGroup group : groups) {
				assertTrue(group.isLive(), "in the view's scene");
				((SpatialTile) group.getUserData()).forEachItems(p -> drawn.add(String.format(Locale.ROOT, "%.1f %.2f %.1f",
						p.getX(), p.getY(), p.getZ())), false);
				box = new double[] { Math.min(box[0], group.getPointStore().getMin().getX()), Math.min(box[1], group.getPointStore().getMin().getY()),
						Math.max(box[2], group.getPointStore().getMax().getX()), Math.max(box[3], group.getPointStore().getMax().getY()) };
			}
			assertEquals(expected, drawn);
			assertEquals(List.of(0.5, 0.25, 19.5, 14.25), List.of(box[0], box[1], box[2], box[3]), "the geometry spans the cloud");
			assertEquals(List.of(ProgressRowPanel.class), rowsOfImport(before).stream().map(Object::getClass).toList(),
					"the job's row at its end, no error row, the import's log row closed");
		} finally {
			SessionFixture.endCloudSession(document);
		}
	}

	/**
	 * From the main window: a PTS file whose 102nd line is malformed, imported through the cloud entry (an item
	 * selected), fails; the tray keeps the import's error, a message row that the tray's button shows in its list.
	 */
	@Test
	void aPtsCloudThatFailsToImportLeavesItsErrorInTheTray(@TempDir Path project) throws Exception {
		StringBuilder pts = new StringBuilder("300\n");
		for (int i = 0; i < 300; i++) {
			pts.append(i == 100 ? "1.0 two 3.0 -20 200 30 40\n" : String.format(Locale.ROOT, "%d.5 %d.25 0.5 -20 200 30 40%n", i % 20, i / 20));
		}
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		NotificationTray tray = NotificationTray.getInstance();
		List<Reporter> rows = new ArrayList<>();
		try {
			Item2 item = FlyWalkView3DTest.cubeItem(1, ApplicationFrame.getInstance().getContext(), document);
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectItem(item));
			Set<Integer> before = new HashSet<>(tray.items.keySet());
			SessionFixture.importCloud(Files.writeString(project.resolve("scan.pts"), pts));
			rows.addAll(rowsOfImport(before));
			List<Reporter> errors = rows.stream().filter(MessageListPanel.class::isInstance).toList();
			assertEquals(1, errors.size(), "the import's error row: " + rows);
			SwingUtilities.invokeAndWait(tray.getButton()::doClick);
			JPanel error = (JPanel) errors.get(0).createComponent(ViewMode2.LIST);
			SessionFixture.await(JWindow.class, w -> error.isShowing() && SwingUtilities.isDescendingFrom(error, w));
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				tray.hidePopup();
				rows.forEach(tray::dismissEntry);
			});
			SessionFixture.endCloudSession(document);
		}
	}

	/** The tray's rows that are not among those before, once the import's job has ended (its row at 100 %, within 30 s). */
	private static List<Reporter> rowsOfImport(Set<Integer> before) throws Exception {
		List<Reporter> rows = new ArrayList<>();
		for (int i = 0; i < 300 && (rows.isEmpty() || rows.stream().anyMatch(r -> r instanceof ProgressRowPanel p && p.getProgress() < 100));
				i++, Thread.sleep(100)) {
			rows.clear();
			SwingUtilities.invokeAndWait(() -> NotificationTray.getInstance().items.forEach((id, r) -> {
				if (!before.contains(id)) {
					rows.add(r);
				}
			}));
		}
		return rows;
	}

	/**
	 * Two PTS clouds imported one after the other through the main window's cloud entry: each keeps its own folder
	 * in the project (the second import leaves the first one's files), and the view draws both.
	 */
	@Test
	void twoCloudsImportedOneAfterTheOtherKeepTheirOwnFolders(@TempDir Path dir) throws Exception {
		Path project = Files.createDirectory(dir.resolve("project"));
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			Item2 item = FlyWalkView3DTest.cubeItem(1, frame.getContext(), document);
			SessionFixture.importGridCloud(item, dir.resolve("one.pts"), 300, 0);
			Map<String, Long> first = folders(project);
			SessionFixture.importGridCloud(item, dir.resolve("two.pts"), 300, 100);
			Map<String, Long> both = folders(project);
			assertEquals(1, first.size(), "the first cloud's folder: " + first);
			assertEquals(2, both.size(), "a folder a cloud: " + both);
			assertTrue(both.entrySet().containsAll(first.entrySet()), "the first cloud's files stay: " + first + " " + both);
			assertTrue(both.values().stream().allMatch(files -> files > 0), both.toString());

			GameHost canvas = frame.getView().getViewInstance().getCanvas();
			List<PointGroup> groups = new ArrayList<>();
			for (int i = 0; i < 100 && groups.stream().mapToInt(PointGroup::getPointCount).sum() < 600; i++) {
				Thread.sleep(100);
				groups.clear();
				collect(canvas.getViewManager().getRootGroup(), groups);
			}
			assertEquals(600, groups.stream().mapToInt(PointGroup::getPointCount).sum(), "the view draws both clouds");
			assertEquals(List.of(0.5, 119.5), List.of(groups.stream().mapToDouble(g -> g.getPointStore().getMin().getX()).min().orElse(0),
					groups.stream().mapToDouble(g -> g.getPointStore().getMax().getX()).max().orElse(0)), "from the first to the second");
		} finally {
			SessionFixture.endCloudSession(document);
		}
	}

	/** The folders of the project, each with the number of files in it. */
	private static Map<String, Long> folders(Path project) throws IOException {
		Map<String, Long> folders = new HashMap<>();
		try (Stream<Path> all = Files.walk(project)) {
			all.filter(Files::isRegularFile).filter(f -> !f.getParent().equals(project))
					.forEach(f -> folders.merge(project.relativize(f).getName(0).toString(), 1L, Long::sum));
		}
		return folders;
	}
	/**
	 * From the main window: two boxes (a 2 m cube at the origin, a 1 m cube at x=5) and a PTS cloud of 9,537 points
	 * imported through the cloud entry (the 1 m cube selected). After the view bar's dock toggle the view made again
	 * draws the cloud and both boxes, looks at the centre it looked at, and a click on each box selects it.
	 */
	@Test
	void theViewsDockToggleKeepsTheCloudTheBoxesAndTheCentre(@TempDir Path project) throws Exception {
		StringBuilder pts = new StringBuilder("9537\n"); // every 0.25 m from (-1,-1,-1) to (7,3,3)
		for (int i = 0; i < 9537; i++) {
			pts.append(String.format(Locale.ROOT, "%.2f %.2f %.2f -50 200 7 9%n", -1 + i / 289 * 0.25, -1 + i / 17 % 17 * 0.25,
					-1 + i % 17 * 0.25));
		}
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			Item2[] boxes = SessionFixture.twoBoxes(document);
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(boxes[1]));
			SessionFixture.importCloud(Files.writeString(project.resolve("scan.pts"), pts));
			FlyWalkView3D view = frame.getView().getViewInstance();
			assertEquals(9537, drawnPoints(view.getCanvas()));
			SwingUtilities.invokeAndWait(view::resetView);
			MutablePoint3d centre = view.getCanvas().getCenter(null);

			// the view bar's toggles: the view mode, then the dock toggle
			JToggleButton dock = SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ViewToolbar.class), JToggleButton.class).get(1);
			SwingUtilities.invokeAndWait(dock::doClick);
			SwingUtilities.invokeAndWait(() -> { }); // the view is taken down on the event thread
			SwingUtilities.invokeAndWait(dock::doClick);
			GameHost canvas = frame.getView().getViewInstance().getCanvas();
			assertNotSame(view.getCanvas(), canvas, "the view is made again");
			assertEquals(9537, drawnPoints(canvas), "it draws the cloud");
			assertTrue(SessionFixture.drawnItems(canvas).containsAll(List.of(boxes)), "and both boxes");
			assertTrue(canvas.getCenter(null).distance(centre) < 1e-6, "around the same centre: " + canvas.getCenter(null));
			SessionFixture.click(canvas, new MutablePoint3d(1, 1, 2));
			assertSame(boxes[0], SelectionManager.getInstance().getSelectedItem());
			SessionFixture.click(canvas, new MutablePoint3d(5.5, 0.5, 1));
			assertSame(boxes[1], SelectionManager.getInstance().getSelectedItem());
		} finally {
			AppState.getFilters().reset();
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
			SessionFixture.endCloudSession(document);
		}
	}

	/** The points the view draws, once it has drawn them all (within 10 s). */
	private static int drawnPoints(GameHost canvas) throws InterruptedException {
		int drawn = 0;
		for (int i = 0; i < 100 && drawn < 9537; i++, Thread.sleep(100)) {
			List<PointGroup> groups = new ArrayList<>();
			collect(canvas.getViewManager().getRootGroup(), groups);
			drawn = groups.stream().mapToInt(PointGroup::getPointCount).sum();
		}
		return drawn;
	}

	/** Gathers the point groups under the node of a view's scene. */
	static void collect(Node node, List<PointGroup> groups) {
		if (node instanceof PointGroup group) {
			groups.add(group);
		}
		if (node instanceof Group group) {
			for (int i = 0; i < group.numChildren(); i++) {
				collect(group.getChild(i), groups);
			}
		}
	}
}
