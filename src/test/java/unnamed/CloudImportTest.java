package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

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
			session.shutdown();
		}
	}
}
