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

class ImageExporterTest {

	/**
	 * The import of a PTS file (count, then x y z intensity r g b) into a cloud folder, as a point cloud
	 * node imports it: every point comes back from the cloud's tiles, with its colour.
	 */
	@Test
	void importsAPtsFileIntoACloudOfTiles(@TempDir Path dir) throws Exception {
		int n = 12000;
		StringBuilder text = new StringBuilder(n + "\n");
		Set<String> expected = new HashSet<>();
		for (int i = 0; i < n; i++) {
			float x = i % 100 * 0.1f, y = i / 100 * 0.1f, z = i % 7;
			text.append(String.format(Locale.ROOT, "%.1f %.1f %.1f -50 %d 7 9%n", x, y, z, i % 256));
			expected.add(String.format(Locale.ROOT, "%.1f %.1f %.1f %d", x, y, z, (i % 256) << 16 | 7 << 8 | 9));
		}
		Path file = Files.writeString(dir.resolve("scan.pts"), text);
		BoundingBox2 bounds = new BoundingBox2();

		assertTrue(ImageExporter.exportTo(file, ReadContext.PTS, dir.resolve("work"), dir.resolve("cloud"), bounds, null, 100, null));
		assertEquals(0, bounds.getMin().x, 1e-6);
		assertEquals(11.9, bounds.getSizeX(), 1e-3, "a cube as wide as the largest side");

		StorageKind<ImageExporter> cloud = new StorageKind<>(ImageExporter.class, dir.resolve("cloud"));
		SpatialTile root = cloud.get().getTile();
		assertEquals(n, cloud.getPointCount());
		assertTrue(root.getChild(0) != null, "more points than a tile holds are split among its children");
		Set<String> read = new HashSet<>();
		root.traverse(ColorMode.DEPTH_FIRST, tile -> {
			tile.ensureLoaded();
			tile.forEachItems(p -> read.add(String.format(Locale.ROOT, "%.1f %.1f %.1f %d", p.getX(), p.getY(), p.getZ(),
					p.getStyle() & 0xFFFFFF)), false);
			return true;
		});
		assertEquals(expected, read);
	}
}
