package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.View;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;

/** The joint viewer of the detection window, built in a frame as the window builds it (as a panel). */
class SceneViewerTest {

	@Test
	void theViewerBuildsItsSceneInItsCanvasAndSwitchesToOrthographic(@TempDir Path dir) throws Exception {
		new AppConfig(dir);
		AppContext context = new AppContext();
		context.setEventDispatcher(NotificationTray.getInstance());
		SceneViewer[] viewer = new SceneViewer[1];
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			viewer[0] = new SceneViewer(null, context, true);
			frame[0] = new JFrame();
			frame[0].add(viewer[0]);
			frame[0].setSize(300, 200);
			frame[0].setVisible(true);
		});
		try {
			GameHost canvas = viewer[0].getCanvas();
			assertSame(viewer[0], canvas.getParent());
			// its nodes were built under the scene root before the scene went live with the window
			assertTrue(canvas.getSceneRoot().isLive());
			assertTrue(canvas.getSceneRoot().numChildren() > 1);
			assertFalse(viewer[0].isRenderReady());
			SwingUtilities.invokeAndWait(() -> {
				canvas.setProjection(Projection.PERSPECTIVE);
				viewer[0].switchToOrthographic();
			});
			assertEquals(Projection.ORTHOGRAPHIC, canvas.getProjection());
			assertEquals(View.PARALLEL_PROJECTION, canvas.getView().getProjectionPolicy());

			// keyboard navigation, once the view was clicked: an arrow pans it sideways, + zooms in by 5 %
			assertTrue(viewer[0].getInputHandler() instanceof NavigationKeyHandler);
			MutablePoint3d eye = canvas.getEyePosition();
			Matrix4Double camera = canvas.getViewMatrix();
			double scale = viewer[0].getScale();
			SwingUtilities.invokeAndWait(() -> {
				long t = System.currentTimeMillis();
				// at the canvas's centre, so that the zoom about the pointer moves the eye along the view only
				int x = canvas.getWidth() / 2, y = canvas.getHeight() / 2;
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, 1));
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, 1));
				canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, t, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
			});
			// held until the view has taken a step: the steps come from a timer, which a busy machine can hold back
			for (int i = 0; i < 50 && eye.equals(canvas.getEyePosition()); i++) {
				Thread.sleep(100);
			}
			SwingUtilities.invokeAndWait(() -> {
				long t = System.currentTimeMillis();
				canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, t, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
			});
			// sideways: along the camera's right axis, not its up or view axes
			MutablePoint3d moved = canvas.getEyePosition();
			double dx = moved.x - eye.x, dy = moved.y - eye.y, dz = moved.z - eye.z;
			assertTrue(Math.sqrt(dx * dx + dy * dy + dz * dz) > 1e-3);
			assertEquals(0, dx * camera.m01 + dy * camera.m11 + dz * camera.m21, 1e-9);
			assertEquals(0, dx * camera.m02 + dy * camera.m12 + dz * camera.m22, 1e-9);
			SwingUtilities.invokeAndWait(() -> {
				long t = System.currentTimeMillis();
				canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, t, 0, KeyEvent.VK_ADD, KeyEvent.CHAR_UNDEFINED));
				canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, t, 0, KeyEvent.VK_ADD, KeyEvent.CHAR_UNDEFINED));
			});
			assertEquals(scale * 1.05, viewer[0].getScale(), 1e-12);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame[0].dispose();
				viewer[0].dispose();
			});
			context.shutdown();
		}
	}
}
