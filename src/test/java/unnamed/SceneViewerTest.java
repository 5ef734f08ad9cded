package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.View;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame[0].dispose();
				viewer[0].dispose();
			});
		}
	}
}
