package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import filter.Workspace;

/** The session behind the licence gate, started as MainLauncher starts it: its project opened, its main window shown. */
class ApplicationFrameTest {

	@Test
	void sessionOpensTheProjectFolderAndShowsTheMainWindow(@TempDir Path project) throws Exception {
		Files.writeString(project.resolve("notes.txt"), "survey");
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		resolver.setProjectPath(project.toString());
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());

		Document3 document = ctx.openDocument(new HashMap<>(), resolver, registry);
		assertTrue(document instanceof Installation, "the project folder opens as an installation");
		assertEquals(project, ((Installation) document).getTargetPath());

		assertEquals(ExitCode.SUCCESS, ctx.runSession(resolver, document, new HashMap<>()));
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			assertNotNull(frame, "the session made its main window");
			assertSame(frame, ctx.getFrame());
			assertTrue(frame.isVisible());
			assertSame(frame.getHost(), ctx.getCallbackTarget(), "a second start is handed to the window's host");
			assertSame(Workspace.getInstance(), frame.getWorkspace());
			assertNotNull(ctx.getEventDispatcher(), "notices of the session have a tray");
			assertNotNull(ctx.getLayers());
			assertTrue(SwingUtilities.isDescendingFrom(frame.getProjectPanel().getPanel(), frame),
					"the project panel is shown in the main window");
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
