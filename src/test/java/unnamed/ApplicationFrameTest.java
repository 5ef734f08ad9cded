package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
			assertTrue(SwingUtilities.isDescendingFrom(frame.getView().getViewInstance(), frame), "and a 3D view");
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void theProjectPanelAddsTheFilesOfAChosenFolderToTheWorkspace(@TempDir Path folder) throws Exception {
		File scan = Files.writeString(folder.resolve("scan1.e57"), "x").toFile();
		File notes = Files.writeString(folder.resolve("notes.txt"), "y").toFile();
		Files.createDirectory(folder.resolve("sub"));
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		ApplicationFrame[] frame = new ApplicationFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new ApplicationFrame(ctx, "session");
			frame[0].setVisible(true);
		});
		try {
			AbstractButton addFolder = button(frame[0].getProjectPanel().getPanel(), OpenFolderAction.class);
			SwingUtilities.invokeLater(addFolder::doClick);
			JFileChooser chooser = null;
			for (int i = 0; i < 50 && chooser == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog d && find(d, JFileChooser.class) != null) {
						chooser = find(d, JFileChooser.class);
					}
				}
			}
			JFileChooser open = chooser;
			SwingUtilities.invokeAndWait(() -> {
				open.setSelectedFile(folder.toFile());
				open.approveSelection();
			});
			List<File> inputs = null;
			for (int i = 0; i < 50; i++) {
				inputs = frame[0].getWorkspace().getInputFiles();
				if (inputs.contains(scan.getAbsoluteFile())) {
					break;
				}
				Thread.sleep(100);
			}
			assertTrue(inputs.containsAll(Arrays.asList(notes.getAbsoluteFile(), scan.getAbsoluteFile())), inputs.toString());
			assertTrue(inputs.stream().noneMatch(f -> f.getName().equals("sub")), "folders are not inputs");
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	private static AbstractButton button(Container c, Class<?> action) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton b && (action.isInstance(b.getAction())
					|| Arrays.stream(b.getActionListeners()).anyMatch(action::isInstance))) {
				return b;
			}
			if (k instanceof Container cc && button(cc, action) != null) {
				return button(cc, action);
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container cc && find(cc, type) != null) {
				return find(cc, type);
			}
		}
		return null;
	}
}
