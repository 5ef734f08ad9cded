package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveExporterTest {

	@TempDir
	Path dir;

	@Test
	void aFileWithoutSubFolderIsCopiedIntoTheBase() throws Exception {
		Path file = Files.writeString(dir.resolve("a.txt"), "a");
		Path base = dir.resolve("out");
		assertEquals(Paths.get("a.txt"), ArchiveExporter.copyIntoPlace(file, base, null));
		assertTrue(Files.isRegularFile(base.resolve("a.txt")));
	}
}
