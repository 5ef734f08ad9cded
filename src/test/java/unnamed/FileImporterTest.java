package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileImporterTest {

	@TempDir
	Path dir;

	/** A point list read as the import panel reads it: the rows of the short layout become records. */
	@Test
	void pointListIsImported() throws Exception {
		// the expected column names are hidden (empty) in this build, so the header row is blank
		Path list = Files.writeString(dir.resolve("points.csv"),
				",,,,,,,\nP1,first,1.5,2.5,3.5,pumps,http://x,one\nP2,second,4,5,6,pumps,http://y,two\nbad,row\n");
		new AppContext2();
		GroupedLog log = new GroupedLog();
		FileImporter importer = new FileImporter(new Document3("site", null, false), log);
		assertTrue(importer.open2(list));
		assertTrue(importer.isValid());
		String dump = log.dump();
		assertTrue(Arrays.asList(dump.split("\n")).contains("2"), dump);
		assertTrue(dump.contains("badrow"), "the unmatched row is reported");
	}

	@Test
	void rowsOfTheShortAndLongLayoutsGiveRecordsOthersNone() throws Exception {
		FileImporter importer = new FileImporter();
		Record point = importer.parseRecord(new String[] { "P1", " first ", "1.5", "2.5", "-3", " pumps ", "http://x", " one " });
		assertPoint(point, 1.5, 2.5, -3);
		assertEquals("pumps", point.getCategory());
		assertEquals("one", point.getDescription());

		String[] longRow = new String[21];
		Arrays.fill(longRow, "");
		longRow[0] = "7";
		longRow[3] = "10";
		longRow[4] = "20";
		longRow[5] = "30";
		longRow[16] = "long";
		longRow[19] = "boxes";
		Record box = importer.parseRecord(longRow);
		assertPoint(box, 10, 20, 30);
		assertEquals("boxes", box.getCategory());
		assertEquals("long", box.getDescription());

		assertNull(importer.parseRecord(new String[] { "a", "b", "c" }));
		assertNull(importer.parseRecord(new String[] { "1", "2", "x", "4", "5", "6", "7", "8", "9" }));

		GroupedLog log = new GroupedLog();
		assertFalse(importer.validateHeaders(Collections.nCopies(5, ""), new String[8], new String[21], log));
	}

	private static void assertPoint(Record record, double x, double y, double z) {
		assertNotNull(record);
		geometry.MutablePoint3d p = record.getPoint(0);
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
		assertEquals(z, p.z, 1e-9);
	}
}
