package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLineIteratorTest {

	@TempDir
	Path dir;

	/** Every second record of three: the file ends in the line skipped after the last one taken. */
	@Test
	void aFileEndingInTheSkippedLinesEndsTheIteration() throws Exception {
		Path file = Files.writeString(dir.resolve("points.xyz"), "1 2 3\n4 5 6\n7 8 9\n");
		Iterator<Point2> points = new FileRecordSource(ReadContext.XYZ, file.toFile()).iteratorAt(2);
		int count = 0;
		while (points.hasNext()) {
			points.next();
			count++;
		}
		assertEquals(2, count);
	}
}
