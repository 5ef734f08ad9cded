package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import filter.Workspace;

/** Single instance: a second start hands its arguments over RMI (registry on localhost) to the first. */
class ViewerRegistrarTest {

	@Test
	void aSecondStartsFileAndFolderOpenInTheRunningSession(@TempDir Path dir) throws Exception {
		File scan = Files.writeString(dir.resolve("scan2.e57"), "x").toFile();
		Path site = Files.createDirectory(dir.resolve("site"));
		// the running session: its frame's host gets the arguments of a second start
		AppContext2 session = new AppContext2();
		session.initialize();
		ViewerRegistrar first = new ViewerRegistrar();
		assertFalse(first.startOrConnect(), "the first start binds the registry");
		first.setCallback(new ComponentHost(session, new JFrame()));
		// the second start, with the forwarding option on (the option's name is a hidden string)
		Field forwarding = MainLauncher.class.getDeclaredField("remoteCheckEnabled");
		forwarding.setAccessible(true);
		forwarding.set(null, true);
		try {
			MainLauncher second = new MainLauncher();
			assertFalse(second.checkRemoteCall(Map.of(MainLauncher.inputPathKey, scan.toString())),
					"the second start hands its file over and ends");
			assertTrue(Workspace.getInstance().getInputFiles().contains(scan), "the file is an input of the session");
			assertFalse(second.checkRemoteCall(Map.of(MainLauncher.inputPathKey, site.toString())));
			assertEquals(site, ((Installation) AppContext3.getInstance().getDocument()).getTargetPath(),
					"a folder opens as the project of the session");
		} finally {
			forwarding.set(null, false);
			first.shutdown();
		}
	}
}
