package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mouse settings of the main window's settings menu. */
class MouseSettingsTest {

	/** Zoom inverted and its speed changed in the panel's window reach the camera tools once the window is closed. */
	@Test
	void closingTheWindowAppliesTheChangedSettings(@TempDir Path project) throws Exception {
		SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		boolean inverted = CameraTools.isZoomInverted();
		int speed = CameraTools.getZoomSpeed();
		try {
			SessionFixture.clickEntry(MouseSettingsPanel.class.getSimpleName());
			JDialog window = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, MouseSettingsPanel.class) != null);
			MouseSettingsPanel panel = SessionFixture.find(window, MouseSettingsPanel.class);
			SwingUtilities.invokeAndWait(() -> {
				panel.setSetting(PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT, String.valueOf(!inverted));
				panel.setSetting(PropertyKey2.MOUSE_ZOOM_SPEED, String.valueOf(speed == 17 ? 18 : 17));
			});
			assertEquals(inverted, CameraTools.isZoomInverted(), "nothing applies before the window closes");
			SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
			assertFalse(window.isShowing());
			assertEquals(!inverted, CameraTools.isZoomInverted());
			assertEquals(speed == 17 ? 18 : 17, CameraTools.getZoomSpeed());
		} finally {
			CameraTools.setZoomInverted(inverted);
			CameraTools.setZoomSpeed(speed);
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** After the 3D zoom is inverted and sped up in the window, one wheel notch on the main view zooms the other way, by more. */
	@Test
	void aWheelNotchOnTheViewZoomsAsTheChangedSettingsSay(@TempDir Path project) throws Exception {
		SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		GameHost canvas = frame.getView().getViewInstance().getCanvas();
		boolean inverted = AbstractCameraMouseTool.isZoomInverted();
		int speed = AbstractCameraMouseTool.getZoomSpeed();
		try {
			SessionFixture.clickEntry(MouseSettingsPanel.class.getSimpleName());
			JDialog window = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, MouseSettingsPanel.class) != null);
			MouseSettingsPanel panel = SessionFixture.find(window, MouseSettingsPanel.class);
			SwingUtilities.invokeAndWait(() -> {
				panel.setSetting(PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, "true");
				panel.setSetting(PropertyKey2.MOUSE_ZOOM_SPEED_IN_3D, "23");
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			});
			double before = canvas.getFocalDistance();
			// a notch toward the user zooms out by 2^(1/4) at the default speed, 5; inverted at 23 it zooms in by 2^(23/20)
			SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL,
					System.currentTimeMillis(), 0, 100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1)));
			assertEquals(Math.pow(2, -23 / 20.0), canvas.getFocalDistance() / before, 1e-9);
		} finally {
			AbstractCameraMouseTool.setZoomInverted(inverted);
			AbstractCameraMouseTool.setZoomSpeed(speed);
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
