package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportExporter2Test {

	@TempDir
	Path dir;

	/** The summary report names the group and, one level deeper, each of its items. */
	@Test
	void summaryReportListsTheGroupAndItsItems() throws Exception {
		AppContext2 context = new AppContext2();
		Item3 group = new Item3(context);
		group.setName("site", false);
		for (String name : new String[] { "pump", "valve" }) {
			Sphere2 item = new Sphere2(context, null);
			item.setLabel(name, false);
			group.addChild(item);
		}
		Path report = dir.resolve("summary.txt");
		assertTrue(ReportExporter2.writeSummaryReport(report.toFile(), group, null));
		List<String> lines = Files.readAllLines(report);
		assertTrue(lines.contains("site"));
		assertTrue(lines.contains("\tpump"), lines.toString());
		assertTrue(lines.contains("\tvalve"));
		assertTrue(lines.indexOf("\tpump") > lines.indexOf("site"));

		assertFalse(ReportExporter2.writeSummaryReport(dir.resolve("missing/summary.txt").toFile(), group, null));
	}
}
