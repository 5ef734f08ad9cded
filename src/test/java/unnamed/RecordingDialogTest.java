package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Core;

class RecordingDialogTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void setUp() {
		System.setProperty("jdk.gtk.version", "3");
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	private static <T extends Component> T find(Container container, Class<T> type, int width) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (width < 0 || c.getPreferredSize().width == width)) {
				return type.cast(c);
			}
			if (c instanceof Container inner) {
				T found = find(inner, type, width);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The record button starts recording the chosen view into the chosen file; closing the dialog stops it. */
	@Test
	void recordButtonStartsARecordingOfTheView() throws Exception {
		new AppConfig(dir);
		RecordingDialog[] dialog = new RecordingDialog[1];
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			AppContext2 context = new AppContext2();
			Viewport2 view = new Viewport2(context, false, true, ViewMode.VIEW3D) {
			};
			view.add(view.getHost());
			view.setTitle("view one");
			context.addView(view);
			frame[0] = new JFrame();
			frame[0].add(view);
			frame[0].setSize(160, 120);
			frame[0].setVisible(true);
			dialog[0] = new RecordingDialog(frame[0]);
		});
		try {
			SwingUtilities.invokeAndWait(() -> {
				Container pane = dialog[0].getContentPane();
				find(pane, PathSelectionPanel.class, -1).setPathString(dir.resolve("capture").toString());
				JToggleButton record = (JToggleButton) find(pane, JButton.class, 64).getParent().getComponent(0);
				record.doClick();
				assertTrue(record.isSelected());
				assertTrue(find(pane, JProgressBar.class, -1).isVisible(), "progress shows while recording");
			});
			Thread.sleep(300);
			SwingUtilities.invokeAndWait(dialog[0]::resetSession);
			// the recorder's writer thread updates the progress bar when it ends: let it end before disposing
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
