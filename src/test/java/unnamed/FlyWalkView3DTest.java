package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * The 3D view of a document's items, as the session builds it: a document holding a 2 m cube (a mesh item, as an
 * import makes it) is added to the session, then a fly/walk view is made and shown in a frame under Xvfb.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FlyWalkView3DTest {

	private JFrame frame;
	private FlyWalkView3D view;
	private GameHost canvas;
	private Item2 cube;
	private AppContext context;
	private Document3 document;
	private Document3 active;
	private final Map<Document3, PathKey> others = new LinkedHashMap<>();

	/** A cube from (0,0,0) to (size,size,size), made into an item the way a mesh import does. */
	static Item2 cubeItem(double size, AppContext context, Document3 document) {
		Mesh mesh = new Mesh("cube");
		double[][] c = { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 }, { 0, 1, 0 }, { 0, 0, 1 }, { 1, 0, 1 }, { 1, 1, 1 }, { 0, 1, 1 } };
		mesh.vertices = new MutablePoint3d[8];
		for (int i = 0; i < 8; i++) {
			mesh.vertices[i] = new MutablePoint3d(c[i][0] * size, c[i][1] * size, c[i][2] * size);
		}
		int[][] faces = { { 0, 3, 2, 1 }, { 4, 5, 6, 7 }, { 0, 1, 5, 4 }, { 2, 3, 7, 6 }, { 1, 2, 6, 5 }, { 0, 4, 7, 3 } };
		MeshPart part = new MeshPart("faces");
		for (int[] face : faces) {
			IndexSelection selection = new IndexSelection();
			for (int i : face) {
				selection.addFirstIndex(i);
			}
			part.addPart(selection);
		}
		mesh.parts = new ArrayList<>(List.of(part));
		return mesh.toItem(true, context, document, true, true);
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!onEdt(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	@BeforeAll
	void showView(@TempDir Path dir) throws Exception {
		new AppConfig(dir);
		context = new AppContext();
		document = new Document3("site", Files.writeString(dir.resolve("site.txt"), "x"), false);
		Item3 group = document.getDataSet().addItem("walls", 0, "", null);
		cube = cubeItem(2, context, document);
		document.getDataSet().add(cube, group);
		// the view shows this document only: the session's other documents stand aside while it is open
		AppContext3 session = AppContext3.getInstance();
		active = session.getDocument();
		for (Document3 other : session.getDocuments(true)) {
			others.put(other, AppContext3.keyFor(other));
			session.removeDocument(other);
		}
		session.addDocument(document, null);
		onEdt(() -> {
			view = new FlyWalkView3D(context, PickMode.MANUAL, true, null);
			view.setViewEnabled(true);
			canvas = view.getCanvas();
			frame = new JFrame();
			frame.add(view);
			frame.setSize(400, 300);
			frame.setVisible(true);
			return null;
		});
		waitFor(() -> canvas.isShowing() && canvas.getSceneRoot().isLive());
	}

	@AfterAll
	void close() throws Exception {
		onEdt(() -> {
			// the canvas leaves the window before its view is released (stopping a running Java3D renderer first
			// leaves the AWT lock with the renderer thread, and the window's dispose then waits on it)
			frame.dispose();
			view.release();
			view.dispose();
			return null;
		});
		AppContext3 session = AppContext3.getInstance();
		session.removeDocument(document);
		others.forEach(session::addDocument);
		session.setActive(active);
		context.shutdown();
	}

	@BeforeEach
	void resetView() throws Exception {
		onEdt(() -> {
			view.setNavigationMode(CameraPreset.FLY);
			view.setProjection(Projection.PERSPECTIVE);
			view.resetView();
			return null;
		});
	}

	private void drag(int mask, int button, int dx, int dy) throws Exception {
		Component c = canvas;
		long t = System.currentTimeMillis();
		onEdt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, mask, 200, 150, 1, false, button));
			return null;
		});
		for (int i = 1; i <= 6; i++) {
			int k = i;
			Thread.sleep(40);
			onEdt(() -> {
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t + 40 * k, mask, 200 + dx * k / 6, 150 + dy * k / 6, 0, false, 0));
				return null;
			});
		}
		onEdt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t + 400, 0, 200 + dx, 150 + dy, 1, false, button));
			return null;
		});
	}

	private Vector3Double direction() {
		Vector3Double d = new Vector3Double();
		canvas.getCamera(d, null, null, null);
		return d;
	}

	@Test
	void theDocumentItemsAreBuiltIntoTheSceneAndResetViewFramesThem() throws Exception {
		BoundingBox2 bounds = onEdt(() -> canvas.getViewManager().getBounds(true, true));
		assertTrue(BoundingBox2.isValid(bounds));
		assertEquals(0.0, bounds.getMin().x, 1e-9);
		assertEquals(2.0, bounds.getMax().z, 1e-9);
		MutablePoint3d center = canvas.getCenter(null);
		assertEquals(1.0, center.x, 1e-9);
		assertEquals(1.0, center.y, 1e-9);
		assertEquals(1.0, center.z, 1e-9);
	}

	@Test
	void anItemAndItsSurfacePointArePickedUnderTheCursor() throws Exception {
		onEdt(() -> {
			canvas.setCamera(new MutablePoint3d(1, 1, 10), null, new MutablePoint3d(1, 1, 1), null, false, true);
			return null;
		});
		// the view looks down the z axis at the cube's centre: the ray of the middle pixel meets its face z = 2
		PickState hit = onEdt(() -> canvas.getViewManager()
				.pickItem(new PickRequest(canvas.pickAt(200, 150), canvas.pickAt(200, 150, null), 0)));
		assertNotNull(hit);
		assertSame(cube, hit.getItem());
		assertEquals(1.0, hit.getPosition().x, 0.02);
		assertEquals(1.0, hit.getPosition().y, 0.02);
		assertEquals(2.0, hit.getPosition().z, 1e-6);
		// the corner pixel's ray passes beside the cube
		assertNull(onEdt(() -> canvas.getViewManager()
				.pickItem(new PickRequest(canvas.pickAt(5, 5), canvas.pickAt(5, 5, null), 0))));
	}

	@Test
	void orbitPanZoomAndArrowKeysMoveTheCamera() throws Exception {
		MutablePoint3d eye = canvas.getEyePosition();
		Vector3Double before = direction();
		drag(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 120, 0);
		// the fly camera turns about where it stands
		assertEquals(0.0, eye.distance(canvas.getEyePosition()), 1e-9);
		assertTrue(before.angle(direction()) > 1e-3);

		MutablePoint3d panned = canvas.getEyePosition();
		drag(InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2, 60, 0);
		assertTrue(panned.distance(canvas.getEyePosition()) > 1e-4);

		MutablePoint3d target = canvas.getCenter(null);
		double far = canvas.getEyePosition().distance(target);
		onEdt(() -> {
			canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 200, 150, 0,
					false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -4));
			return null;
		});
		assertEquals(far / 2, canvas.getEyePosition().distance(target), 1e-6);

		MutablePoint3d start = canvas.getEyePosition();
		Vector3Double look = direction();
		onEdt(() -> {
			canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UP,
					KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		// the held key moves the camera at the ticks of its handler's timer, which a busy machine can hold back
		waitFor(() -> canvas.getEyePosition().distance(start) > 1e-3);
		onEdt(() -> {
			canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UP,
					KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		Vector3Double moved = new Vector3Double(canvas.getEyePosition());
		moved.sub(start);
		assertTrue(moved.length() > 1e-3);
		// forward along the view, without turning it
		assertEquals(0.0, moved.angle(look), 1e-6);
		assertEquals(0.0, look.angle(direction()), 1e-6);
	}

	@Test
	void walkModeSetsTheWalkToolAndSnapsTheCameraToTheFloor() throws Exception {
		assertFalse(view.isWalking());
		assertTrue(view.getInputHandler() instanceof PivotRotateMouseTool);
		onEdt(() -> {
			view.toggleMode();
			return null;
		});
		assertTrue(view.isWalking());
		assertTrue(view.getInputHandler() instanceof PickPivotRotateMouseTool);
		MutablePoint3d eye = canvas.getEyePosition();
		assertTrue(onEdt(() -> view.snapToFloor()));
		// nothing under the camera but the ground at y = 0: it stands a person's height above it
		MutablePoint3d snapped = canvas.getEyePosition();
		assertEquals(AbstractCameraMouseTool.getHeight(), snapped.y, 1e-6);
		assertEquals(eye.x, snapped.x, 1e-9);
		assertEquals(eye.z, snapped.z, 1e-9);
		onEdt(() -> {
			view.toggleMode();
			return null;
		});
		assertFalse(view.isWalking());
	}

	@Test
	void orthographicProjectionReachesTheJava3DView() throws Exception {
		onEdt(() -> {
			view.setProjection(Projection.ORTHOGRAPHIC);
			return null;
		});
		assertEquals(Projection.ORTHOGRAPHIC, canvas.getProjection());
		assertEquals(org.jogamp.java3d.View.PARALLEL_PROJECTION, canvas.getView().getProjectionPolicy());
		onEdt(() -> {
			view.setProjection(Projection.PERSPECTIVE);
			return null;
		});
		assertEquals(org.jogamp.java3d.View.PERSPECTIVE_PROJECTION, canvas.getView().getProjectionPolicy());
	}

	private void click(int x, int y) throws Exception {
		onEdt(() -> {
			long t = System.currentTimeMillis();
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, 1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, 1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, 1));
			return null;
		});
	}

	@Test
	void theNavigationWidgetButtonsSwitchProjectionAndResetTheView() throws Exception {
		NavigationWidget widget = view.getNavigationWidget();
		assertNotNull(widget);
		assertTrue(view.getOverlays().contains(widget));
		MutablePoint3d home = canvas.getEyePosition();
		onEdt(() -> {
			canvas.setCamera(new MutablePoint3d(20, 5, 20), null, new MutablePoint3d(), null, false, true);
			return null;
		});
		// the widget stands at the left of the view; click down its column of buttons
		boolean projectionSwitched = false;
		boolean reset = false;
		for (int y = 3; y < 300 && !reset; y += 6) {
			Projection projection = canvas.getProjection();
			click(60, y);
			projectionSwitched |= canvas.getProjection() != projection;
			reset = home.distance(canvas.getEyePosition()) < 1e-9;
		}
		assertTrue(projectionSwitched);
		assertTrue(reset);
		// a click beside the widget is not taken by it
		onEdt(() -> {
			canvas.setCamera(new MutablePoint3d(20, 5, 20), null, new MutablePoint3d(), null, false, true);
			return null;
		});
		for (int y = 3; y < 300; y += 6) {
			click(300, y);
		}
		assertEquals(20.0, canvas.getEyePosition().x, 1e-9);
	}
}
