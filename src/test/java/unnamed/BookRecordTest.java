package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class BookRecordTest {

	/**
	 * Without a library or root folder the folder of the record's file names the series; a record
	 * without any path has the unknown series.
	 */
	@Test
	void seriesIsNamedByTheFolderOfTheLocalPath() {
		assertEquals(BookRecord.UNKNOWN, new BookRecord("", null).getSeriesName());
		BookRecord record = BookRecord.create(null, "", Paths.get("books", "series", "book.xml"), true, "", null, "");
		assertEquals("series", record.getSeriesName());
	}
}
