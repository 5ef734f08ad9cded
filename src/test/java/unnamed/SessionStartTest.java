package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import filter.Workspace;

/** The session behind the gate, started as MainLauncher starts it: the project it opens and its startup frame. */
class SessionStartTest {

	@AfterAll
	static void configurationOfTheUsersHomeAgain() {
		new PathResolver();
	}

	@Test
	void theGivenFileOpensItsProjectWhileTheStartupFrameShowsTheStart(@TempDir Path home, @TempDir Path project)
			throws Exception {
		Path scan = Files.writeString(project.resolve("scan1.e57"), "x");
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = new PathResolver(home);
		// the gate leaves the licence's environment with the session's paths
		resolver.setEnvironment(new Environment(resolver, ProductType.MYSURVEYAPPLICATION));
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());
		Map<String, String> params = new HashMap<>();
		params.put(MainLauncher.inputPathKey, scan.toString());

		Document3 document = ctx.openDocument(params, resolver, registry);
		assertTrue(document instanceof Installation);
		assertEquals(project, ((Installation) document).getTargetPath(), "the project of the file given");

		List<Window> opened = new ArrayList<>();
		AWTEventListener watcher = e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof SetupFrame) {
				opened.add((Window) e.getSource());
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(watcher, AWTEvent.WINDOW_EVENT_MASK);
		try {
			assertEquals(ExitCode.SUCCESS, ctx.runSession(resolver, document, params));
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(1, opened.size(), "the startup frame was shown while the project loaded");
			assertFalse(opened.get(0).isShowing(), "and is gone once the session runs");
			assertSame(document, AppContext3.getInstance().getDocument());
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(watcher);
			ApplicationFrame frame = ApplicationFrame.getInstance();
			if (frame != null) {
				SwingUtilities.invokeAndWait(frame::dispose);
			}
		}
	}

	@Test
	void withoutAProjectTheUserChoosesOneAndLeavingEndsTheStart(@TempDir Path home) throws Exception {
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = new PathResolver(home);
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());
		CompletableFuture<Document3> opening = CompletableFuture
				.supplyAsync(() -> ctx.openDocument(new HashMap<>(), resolver, registry));
		ProjectLocationDialog chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof ProjectLocationDialog d && d.isShowing()) {
					chooser = d;
				}
			}
		}
		assertNotNull(chooser, "the project dialog asks for the project");
		ProjectLocationDialog leave = chooser;
		SessionFixture.settle(leave);
		SwingUtilities.invokeAndWait(() -> leave.cancelListener.actionPerformed(null));
		assertNull(opening.get(10, TimeUnit.SECONDS), "no project: the start ends (user abort)");
		SwingUtilities.invokeAndWait(leave::dispose);
	}

	@Test
	void theOfflineStartOpensItsFileListIntoTheWorkspace(@TempDir Path folder) throws Exception {
		File listed = Files.writeString(folder.resolve("listed.e57"), "x").toFile();
		Path sub = Files.createDirectory(folder.resolve("sub"));
		File inSub = Files.writeString(sub.resolve("inner.e57"), "y").toFile();
		AppContext2 ctx = new AppContext2();
		assertFalse(ctx.isOffline(), "a start without the file list opens its project");
		ResourceLoader2.setPaths(List.of(listed.toPath(), sub, folder.resolve("missing.e57")));
		try {
			assertTrue(ctx.isOffline());
			// what the offline document handles when the session loads it (its folder, named by a hidden
			// string, is the working folder here: it is not loaded from the checkout)
			new ResourceLoader2().processPending();
			List<File> inputs = Workspace.getInstance().getInputFiles();
			assertTrue(inputs.contains(listed) && inputs.contains(inSub), inputs.toString());
			assertFalse(inputs.contains(folder.resolve("missing.e57").toFile()));
		} finally {
			ResourceLoader2.setPaths(null);
		}
	}
}
