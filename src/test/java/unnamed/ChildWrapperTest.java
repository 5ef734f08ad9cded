package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint3d;

class ChildWrapperTest {

	/** A wrapper's extent follows the largest side of its child's bounds: here the depth of a 2 x 2 x 12 region. */
	@Test
	void theExtentFollowsTheChildsLargestSide(@TempDir Path dir) throws Exception {
		Document3 project = new Document3("site", Files.writeString(dir.resolve("site.txt"), "x"), false);
		Bound region = new Bound(null, project);
		region.setEndpoints(new MutablePoint3d(0, 0, 0), new MutablePoint3d(0, 0, 10), 1.0);
		region.initialize();
		ImportedCloudNode node = new ImportedCloudNode(new AppContext2(), region);
		node.update();
		assertEquals(12.0, region.getBoundingBox().getDepth(), 1e-6);
		assertEquals(1.1f * 12, node.getMaxExtent(), 1e-4);
	}
}
