package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint3d;

class ImportedCloudNodeTest {

	/**
	 * Importing a PTS file (count, then x y z intensity r g b) into a point cloud node of a project: the
	 * points are converted into a cloud of tiles in the project's folder, which the node then shows;
	 * every point comes back, with its colour.
	 */
	@Test
	void importsAPtsFileIntoTheNodesCloud(@TempDir Path dir) throws Exception {
		int n = 12000;
		StringBuilder text = new StringBuilder(n + "\n");
		Set<String> expected = new HashSet<>();
		for (int i = 0; i < n; i++) {
			float x = i % 100 * 0.1f, y = i / 100 * 0.1f, z = i % 7;
			text.append(String.format(Locale.ROOT, "%.1f %.1f %.1f -50 %d 7 9%n", x, y, z, i % 256));
			expected.add(String.format(Locale.ROOT, "%.1f %.1f %.1f %d", x, y, z, (i % 256) << 16 | 7 << 8 | 9));
		}
		Path file = Files.writeString(dir.resolve("scan.pts"), text);
		AppContext2 session = new AppContext2();
		try {
			Document3 project = new Document3("site", Files.writeString(dir.resolve("site.txt"), "x"), false);
			Bound region = new Bound(null, project);
			region.setEndpoints(new MutablePoint3d(0, 0, 0), new MutablePoint3d(10, 0, 0), 12.0);
			region.initialize();
			ImportedCloudNode node = new ImportedCloudNode(session, region);

			assertTrue(node.importCloud(file, null, false));
			assertTrue(node.hasImportedFile());
			Bounds2 cloud = node.getRenderCache().getBounds();
			assertNotNull(cloud, "the node shows the imported cloud");
			assertEquals(n, cloud.getSettings().getPointCount());
			assertTrue(cloud.getTile().getChild(0) != null, "more points than a tile holds are split among its children");
			Set<String> read = new HashSet<>();
			cloud.getTile().traverse(ColorMode.DEPTH_FIRST, tile -> {
				tile.ensureLoaded();
				tile.forEachItems(p -> read.add(String.format(Locale.ROOT, "%.1f %.1f %.1f %d", p.getX(), p.getY(), p.getZ(),
						p.getStyle() & 0xFFFFFF)), false);
				return true;
			});
			assertEquals(expected, read);
		} finally {
			// the node's cloud joined the session's states
			AppContext3.getInstance().getNodes().clear();
			session.shutdown();
		}
	}
}
