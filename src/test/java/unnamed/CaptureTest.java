package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.videoio.VideoCapture;

import javafx.embed.swing.JFXPanel;

/** Capturing the session's 3D view: an annotated screenshot of it, and a recording; the web page window. */
class CaptureTest {

	@TempDir
	static Path project;

	private static ApplicationFrame frame;
	private static FlyWalkView3D view;

	@BeforeAll
	static void startSession() throws Exception {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
		FxApp.initFx(); // JavaFX kept running without windows, as the program's toolkit start does
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		SessionFixture.startSession(project);
		frame = ApplicationFrame.getInstance();
		view = frame.getView().getViewInstance();
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(800, 600);
			frame.validate();
		});
		Thread.sleep(500);
	}

	@AfterAll
	static void endSession() throws Exception {
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void theScreenshotOfTheViewIsSaved(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("view.png");
		ScreenshotDialog[] dialog = new ScreenshotDialog[1];
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "ScreenshotDialog")::doClick); // a modal dialog
		for (int i = 0; i < 50 && dialog[0] == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof ScreenshotDialog d) {
					dialog[0] = d;
				}
			}
		}
		assertNotNull(dialog[0], "the main window's entry opens the screenshot dialog");
		try {
			BufferedImage shot = dialog[0].getScreenshot();
			assertNotNull(shot, "the view is captured");
			assertEquals(view.getHost().getWidth(), shot.getWidth());
			SwingUtilities.invokeAndWait(() -> {
				dialog[0].beginTask("", out, null);
				saveButton(dialog[0].getContentPane()).doClick();
			});
			assertTrue(Files.exists(out));
			assertEquals(shot.getHeight(), ImageIO.read(out.toFile()).getHeight());
		} finally {
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	@Test
	void theRecordingOfTheViewIsWrittenAsAVideo(@TempDir Path dir) throws Exception {
		new AppConfig(dir);
		RecordingDialog[] dialog = new RecordingDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			SessionFixture.entry(frame, "RecordingDialog").doClick();
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof RecordingDialog d) {
					dialog[0] = d;
				}
			}
		});
		try {
			JToggleButton record = (JToggleButton) find(dialog[0].getContentPane(), JButton.class).getParent().getComponent(0);
			JButton stop = find(dialog[0].getContentPane(), JButton.class);
			PathSelectionPanel field = find(dialog[0].getContentPane(), PathSelectionPanel.class);
			// the user names the video in the recordings folder that the dialog offers
			Path video = field.getPath().resolve("capture2.avi");
			SwingUtilities.invokeAndWait(() -> {
				field.setPathString(video.toString());
				record.doClick();
			});
			assertTrue(record.isSelected(), "recording");
			Thread.sleep(1500);
			SwingUtilities.invokeLater(stop::doClick);
			JDialog details = null;
			for (int i = 0; i < 50 && details == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof DetailsDialog2 d) {
						details = d;
					}
				}
			}
			assertNotNull(details, "the recorded file is shown when the recording stops");
			SwingUtilities.invokeAndWait(details::dispose);
			for (int i = 0; i < 50 && !record.isEnabled(); i++) {
				Thread.sleep(100);
			}
			assertTrue(!record.isSelected() && record.isEnabled(), "ready to record again");
			// read back, once the recorder's writer thread has written the queued frames and closed the file
			int frames = 0;
			for (int i = 0; i < 50 && frames <= 10; i++) {
				Thread.sleep(100);
				VideoCapture capture = new VideoCapture(video.toString());
				Mat image = new Mat();
				for (frames = 0; capture.read(image); frames++) {
					// the view's size; the encoder may round an odd side down
					assertEquals(view.getHost().getWidth(), image.cols(), 1);
					assertEquals(view.getHost().getHeight(), image.rows(), 1);
				}
				capture.release();
			}
			assertTrue(frames > 10, "the video's frames read back from " + video + ": " + frames);
		} finally {
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	@Test
	void theWebPageWindowShowsThePageView() throws Exception {
		SwingUtilities.invokeAndWait(SessionFixture.entry(frame, "WebPageView")::doClick);
		JFrame window = null;
		for (int i = 0; i < 200 && window == null; i++) { // the first web view starts WebKit
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				JFXPanel panel = w.isShowing() && w instanceof JFrame f ? find(f, JFXPanel.class) : null;
				if (panel != null && panel.getScene() != null && panel.getScene().getRoot() instanceof WebPageView) {
					window = (JFrame) w;
				}
			}
		}
		assertNotNull(window, "the page's view is shown in its window");
		SwingUtilities.invokeAndWait(window::dispose);
	}

	@Test
	void theMediaWindowAddsShowsAndRemovesImages(@TempDir Path dir) throws Exception {
		File[] images = { dir.resolve("first.png").toFile(), dir.resolve("second.png").toFile(), dir.resolve("third.png").toFile() };
		for (File image : images) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		}
		SwingUtilities.invokeAndWait(SessionFixture.entry(frame, "MediaPreviewDialog")::doClick);
		MediaPreviewDialog dialog = SessionFixture.await(MediaPreviewDialog.class);
		try {
			JToolBar tools = SessionFixture.find(dialog.getContentPane(), JToolBar.class);
			JList<?> list = SessionFixture.find(dialog.getContentPane(), JList.class);
			// add: the user picks the three images in the file chooser
			SwingUtilities.invokeLater(((JButton) tools.getComponent(0))::doClick);
			JDialog chooserWindow = SessionFixture.await(JDialog.class,
					d -> SessionFixture.find(d.getContentPane(), JFileChooser.class) != null);
			SwingUtilities.invokeAndWait(() -> {
				JFileChooser chooser = SessionFixture.find(chooserWindow.getContentPane(), JFileChooser.class);
				chooser.setSelectedFiles(images);
				chooser.approveSelection();
			});
			for (int i = 0; i < 50 && list.getModel().getSize() < 3; i++) {
				Thread.sleep(100);
			}
			assertEquals(3, list.getModel().getSize());
			SwingUtilities.invokeAndWait(() -> {
				list.setSelectedIndex(1);
				dialog.toFront();
				list.requestFocus();
			});
			assertTrue(SessionFixture.all(dialog.getContentPane(), JLabel.class).stream()
					.anyMatch(l -> "second.png".equals(l.getText())), "the selected image's name");
			for (int i = 0; i < 50 && !dialog.isFocused(); i++) {
				Thread.sleep(100);
			}
			// one Delete, pressed as the user does, removes the selected image only
			Robot robot = new Robot();
			robot.keyPress(KeyEvent.VK_DELETE);
			robot.keyRelease(KeyEvent.VK_DELETE);
			for (int i = 0; i < 50 && list.getModel().getSize() == 3; i++) {
				Thread.sleep(100);
			}
			List<String> left = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < list.getModel().getSize(); i++) {
					left.add(((ListItem2) list.getModel().getElementAt(i)).getText());
				}
			});
			assertEquals(List.of("first.png", "third.png"), left);
			// the remove button removes the selected image
			SwingUtilities.invokeAndWait(((JButton) tools.getComponent(1))::doClick);
			assertEquals(1, list.getModel().getSize());
		} finally {
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	private static JButton saveButton(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton button && button.getIcon() != null && !(button.getParent() instanceof ColorPickerPanel)) {
				return button;
			}
			if (c instanceof Container inner) {
				JButton found = saveButton(inner);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends Component> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (type != JButton.class || c.getPreferredSize().width == 64)) {
				return type.cast(c);
			}
			if (c instanceof Container inner) {
				T found = find(inner, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
