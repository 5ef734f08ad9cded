package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipeListParserTest {

	@TempDir
	Path dir;

	/** An ATT attachment list: its first line is a header, then NEW/END nest the attachments under their pipe. */
	@Test
	void attachmentListBecomesATree() throws Exception {
		Path file = Files.writeString(dir.resolve("plant.att"),
				"ATT header\nNEW PIPE /P1\nNEW ATTACHMENT /A1\nEND\nNEW ATTACHMENT /A2\nEND\nEND\n");
		PipeListParser parser = new PipeListParser(ChangeMode.DEFAULT);
		parser.loadFileIfNeeded(file.toFile());
		DrawNode pipe = parser.getRootItem();
		assertEquals("PIPE /P1", pipe.getName());
		assertEquals(2, pipe.getChildren().size());
		assertEquals("ATTACHMENT /A2", pipe.getChildren().get(1).getName());
	}
}
