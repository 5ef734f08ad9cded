package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Single instance: a second start hands its arguments over RMI (registry on localhost) to the first. */
class ViewerRegistrarTest {

	@Test
	void secondStartHandsItsArgumentsToTheRunningOne(@TempDir Path dir) throws Exception {
		Path project = Files.createFile(dir.resolve("site.xml"));
		List<Path> opened = new ArrayList<>();
		// the running session: its frame's host gets the arguments and opens what they name
		AppContext2 session = new AppContext2() {
			@Override
			public boolean openPath(Path path) {
				opened.add(path);
				return true;
			}
		};
		ViewerRegistrar first = new ViewerRegistrar();
		assertFalse(first.startOrConnect(), "the first start binds the registry");
		first.setCallback(new ComponentHost(session, new JFrame()));
		try {
			ViewerRegistrar second = new ViewerRegistrar();
			assertTrue(second.startOrConnect(), "the second start finds the first");
			assertTrue(second.call(Map.of("open", project.toString(), "other", dir.resolve("missing").toString())));
			assertEquals(List.of(project), opened);
		} finally {
			first.shutdown();
		}
	}
}
