package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportWriterTest {

	@TempDir
	Path dir;

	/** The check report lists the incomplete entries of each category, their counts grouped by file. */
	@Test
	void reportListsIncompleteEntriesGroupedByFile() throws Exception {
		ReportWriter writer = new ReportWriter();
		writer.addEntry(new FileCheckEntry("a.csv", 3, new String[] { "EQUIPMENT" }));
		writer.addEntry(new FileCheckEntry("a.csv", 5, new String[0]));
		writer.addEntry(new FileCheckEntry("b.csv", 7, new String[] { "NAME" }));
		writer.addEntry(new FileCheckEntry("c.csv", 9, new String[] { "NAME", "NUMBER" }));
		assertEquals(4, writer.entriesOf(Category.FILECHECK_HEADER).size());
		assertFalse(ReportWriter.allValid(writer.entriesOf(Category.FILECHECK_HEADER)));
		assertTrue(ReportWriter.allValid(writer.entriesOf(Category.LINECHECK_COORDINATES)));

		Path report = dir.resolve("sub/check.txt");
		Date date = new Date(0);
		writer.writeReport(report, date, 12);
		writer.writeReport(report, date, 13);
		List<String> lines = Files.readAllLines(report);
		assertEquals(date.toString(), lines.get(1));
		assertEquals("12", lines.get(2));
		assertTrue(lines.contains(Category.FILECHECK_HEADER.getLabel()));
		assertTrue(lines.contains("\t(3)\ta.csv\t3,5\tb.csv\t7"), lines.toString());
		assertTrue(lines.contains("13"), "a second report is appended");
	}
}
