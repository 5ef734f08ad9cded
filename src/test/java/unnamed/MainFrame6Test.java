package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 4D planning window: load a schedule, play the timeline, camera shots, the 4D report. */
class MainFrame6Test {

	private static MainFrame6 frame;

	@BeforeAll
	static void openWindow() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = MainFrame6.getInstance() != null ? MainFrame6.getInstance() : new MainFrame6(new AppContext2(), new PropertyStore());
			frame.setVisible(true);
		});
	}

	@AfterAll
	static void closeDialogs() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					w.dispose();
				}
			}
			frame.setVisible(false); // kept for the other tests of the JVM (the window is one per program)
		});
	}

	@Test
	void loadsAScheduleChosenFromTheToolbar(@TempDir Path dir) throws Exception {
		File schedule = dir.resolve("plan.bin").toFile();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(schedule))) {
			out.writeInt(2);
			out.writeUTF("walls");
			out.writeUTF("roof");
		}
		AbstractButton load = button(frame, LoadModelAction.class);
		SwingUtilities.invokeLater(load::doClick);
		approveIn(findDialog(JFileChooser.class), schedule);
		waitFor(() -> frame.isLoaded());
		assertEquals(1, frame.getController().getMetadata().get("walls"));
		assertEquals(1, frame.getController().getMetadata().get("roof"));
	}

	@Test
	void playingTheTimelineTellsItsListeners() throws Exception {
		Timeline timeline = frame.getStatusMonitor();
		CountDownLatch told = new CountDownLatch(1);
		timeline.setSpeed(1000);
		timeline.addListener(new PairVisitor() {
			public void link(PlaybackState current, PlaybackState next) {
			}

			public boolean isInRange(long from, long to) {
				told.countDown();
				return true;
			}

			public boolean isReady() {
				return true;
			}

			public void attach(PairVisitor sub) {
			}
		});
		timeline.play();
		try {
			assertTrue(told.await(1, TimeUnit.SECONDS), "a playing timeline ticks");
		} finally {
			timeline.stop();
		}
	}

	@Test
	void cameraShotsNeedPrimaryAndSecondaryItems(@TempDir Path project) throws Exception {
		AbstractButton shots = button(frame, RunWhenReadyAction.class);
		frame.getController().getPrimaryItems().clear();
		frame.getController().getSecondaryItems().clear();
		SwingUtilities.invokeLater(shots::doClick);
		JDialog notice = findDialog(JOptionPane.class);
		SwingUtilities.invokeAndWait(notice::dispose);
		assertFalse(CameraSettingsDialog.class.isInstance(notice));

		SelectionManager.getInstance().setSceneHandle(Installation.openInstallation(project, true));
		frame.getController().getPrimaryItems().add(new WrappedItem());
		frame.getController().getSecondaryItems().add(new WrappedItem());
		SwingUtilities.invokeLater(shots::doClick);
		Window dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof CameraSettingsDialog) {
					dialog = w;
				}
			}
		}
		assertNotNull(dialog, "the camera shots dialog opens");
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void exportsThe4dReportOfTheScheduleRows(@TempDir Path dir) throws Exception {
		frame.getController().getRows().add(new Row2("wall", "7", "pour", 1000L, null));
		File report = dir.resolve("report.txt").toFile();
		ExportReportAction2 export = new ExportReportAction2(frame, "", frame);
		SwingUtilities.invokeLater(() -> export.actionPerformed(null));
		approveIn(findDialog(JFileChooser.class), report);
		waitFor(report::exists);
		waitFor(() -> Files.readString(report.toPath()).contains("wall"));
	}

	// ---------------------------------------------------------------- driving the window

	interface Check {
		boolean ok() throws Exception;
	}

	private static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 50; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(100);
		}
		assertTrue(check.ok());
	}

	private static AbstractButton button(Container c, Class<?> actionType) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton b && actionType.isInstance(b.getAction())) {
				return b;
			}
			if (k instanceof Container cc) {
				AbstractButton b = button(cc, actionType);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static <T extends Component> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container cc) {
				T t = find(cc, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The showing modal dialog that holds a component of the type (waits up to 5 s). */
	private static JDialog findDialog(Class<? extends Component> content) throws Exception {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog d && find(d, content) != null) {
					return d;
				}
			}
		}
		throw new AssertionError("no dialog with " + content.getSimpleName());
	}

	private static void approveIn(JDialog dialog, File file) throws Exception {
		JFileChooser chooser = find(dialog, JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(new File[] { file });
			}
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
