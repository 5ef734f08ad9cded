package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentParserTest {

	@TempDir
	Path dir;

	/** A DATAL layer file: NEW opens an element under the current one, END closes it, other lines are attributes. */
	@Test
	void layerFileBecomesATreeOfElements() throws Exception {
		Path file = Files.writeString(dir.resolve("plant.datal"), "DATAL header\nNEW PIPE /P1\nDESC main line\n"
				+ "NEW BRANCH /B1\nEND\nNEW BRANCH /B2\nTEMP 20\nEND\nEND\n");
		ComponentParser parser = new ComponentParser(ChangeMode.DEFAULT);
		parser.loadFileIfNeeded(file.toFile());
		DrawNode pipe = parser.getRootItem();
		assertEquals("/P1", pipe.getName());
		assertEquals("main line", pipe.getAttribute("DESC"));
		List<? extends TreeNode3> branches = pipe.getChildren();
		assertEquals(2, branches.size());
		assertEquals("/B1", branches.get(0).getName());
		assertEquals("/B2", branches.get(1).getName());
		assertEquals("20", ((DrawNode) branches.get(1)).getAttribute("TEMP"));
		assertTrue(branches.get(0).getChildren().isEmpty());
	}
}
