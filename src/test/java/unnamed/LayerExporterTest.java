package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LayerExporterTest {

	/**
	 * A list of points exported as a cloud: the work folders have hidden names, so the points are written in the
	 * given folder itself; the cloud is written, and nothing else in that folder is cleared or deleted.
	 */
	@Test
	void pointListIsWrittenAsACloudAndTheFolderIsKept(@TempDir Path folder) throws Exception {
		Path notes = Files.writeString(folder.resolve("notes.txt"), "kept");
		List<Point2> points = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			MutableStyle p = new MutableStyle();
			p.setPosition(i % 20 * 0.1f, i / 20 * 0.1f, 1f);
			points.add(p);
		}
		Path cloud = folder.resolve("cloud");
		assertTrue(LayerExporter.exportList(folder, points, cloud));
		assertTrue(Files.isRegularFile(notes), "the folder's own files stay");
		try (Stream<Path> files = Files.walk(cloud)) {
			assertTrue(files.anyMatch(Files::isRegularFile), "the cloud is written");
		}
	}
}
