package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The measuring tools of the session's tool panels, on the document of the session: each is chosen
 * from the arrow menu of its tool button and given its picks or items as the 3D view gives them.
 */
class ToolPanelsTest {

	private static Path project;
	private static AppContext2 ctx;
	private static Document3 document;
	private static ActionButtonPanel measuring;

	@BeforeAll
	static void startSession() throws Exception {
		project = Files.createTempDirectory("tools");
		FeatureManager.applyLicence(DisplayMode.MANAGER); // as a valid licence gives, before the session
		document = SessionFixture.startSession(project);
		// the main window's action panel shows the export bar of the document chosen in the project panel, and
		// the tool panels while none is: the empty entry chosen, the panel is made again; the measuring tools
		// are the third button
		ApplicationFrame frame = ApplicationFrame.getInstance();
		ctx = frame.getContext();
		assertNotNull(SessionFixture.find(frame.getActionPanel(), ExportToolBar.class), "the session's document is chosen");
		chooseDocument(null);
		assertNull(SessionFixture.find(frame.getActionPanel(), ExportToolBar.class));
		List<ToolPanels> panels = SessionFixture.all(frame.getActionPanel(), ToolPanels.class);
		assertEquals(1, panels.size(), "the action panel shows the tool panels");
		measuring = SessionFixture.all(panels.get(0), ActionButtonPanel.class).get(2);
	}

	/** Chooses the entry of the document (null: the empty one) from the project panel's list of documents. */
	private static void chooseDocument(Document3 entry) throws Exception {
		JComboBox<?> documents = SessionFixture.find(ApplicationFrame.getInstance().getProjectPanel().getPanel(), JComboBox.class);
		SwingUtilities.invokeAndWait(() -> {
			documents.showPopup();
			documents.setSelectedItem(entry);
			documents.hidePopup();
		});
	}

	@AfterAll
	static void closeSession() throws Exception {
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		SwingUtilities.invokeAndWait(() -> ApplicationFrame.getInstance().dispose());
	}

	/**
	 * From the main window: a ball of centre (-1.5, -1.5, 1) and radius 1 opened in the view; the sphere fit, chosen
	 * from the measuring button, takes four clicks of the pointer on the ball and gives its centre and radius back.
	 */
	@Test
	void sphereFitThroughFourPickedPoints() throws Exception {
		document.getDataSet().add(ball(new MutablePoint3d(-1.5, -1.5, 1), 1), (Item3) null);
		// the document chosen in the project panel, its export bar opens it in the view
		chooseDocument(document);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		List<JButton> buttons = SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ExportToolBar.class), JButton.class);
		SwingUtilities.invokeAndWait(buttons.get(0)::doClick);
		GameHost canvas = frame.getView().getViewInstance().getCanvas();
		try {
			MutablePoint2d centre = canvas.project(new MutablePoint3d(-1.5, -1.5, 1));
			double r = 0.5 * Math.abs(canvas.project(new MutablePoint3d(-0.5, -1.5, 1)).x - centre.x);
			chooseDocument(null);
			measuring = SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ToolPanels.class), ActionButtonPanel.class).get(2);
			AsyncStep fit = choose(RouteBuilderTool.class);
			// four points of the ball around the centre of its picture, each hovered and then clicked
			for (double[] p : new double[][] { { 0, 0 }, { r, 0 }, { 0, r }, { -r, -r } }) {
				pointer(canvas, (int) (centre.x + p[0]), (int) (centre.y + p[1]));
			}
			assertEquals(StepStatus.SUCCESS, finished(fit));
			Sphere2 sphere = (Sphere2) SelectionManager.getInstance().getSelectedItem();
			assertTrue(document.getDataSet().getRoot().getLeafItems().contains(sphere));
			MutablePoint3d c = sphere.getCenterPoint();
			// the points lie on the ball's flat faces, a little inside its sphere
			assertEquals(-1.5, c.x, 5e-3);
			assertEquals(-1.5, c.y, 5e-3);
			assertEquals(1, c.z, 5e-3);
			assertEquals(1, sphere.getRadius(false), 5e-3);
			// its sphere is drawn over the view: a handle on each corner of its box, one on the ground left of the ball
			SwingUtilities.invokeAndWait(frame::toFront); // the window the screen is read from is in front
			for (int i = 0; i < 50 && colours(canvas, new MutablePoint3d(-2.5, -0.5, 0)).size() != 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, colours(canvas, new MutablePoint3d(-2.5, -0.5, 0)).size(), "the ground and a handle of the sphere");
		} finally {
			// a click on empty space clears the last pick, which the tools made for the panels below check
			pointer(canvas, 2, 2);
			chooseDocument(document);
			buttons = SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ExportToolBar.class), JButton.class);
			SwingUtilities.invokeAndWait(buttons.get(1)::doClick); // closes it
			chooseDocument(null);
			measuring = SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ToolPanels.class), ActionButtonPanel.class).get(2);
		}
	}

	/** A ball of the radius round the centre, as a model of 64 rings of 128 faces, for the document. */
	private static Item2 ball(MutablePoint3d centre, double radius) {
		Mesh mesh = new Mesh("ball");
		mesh.vertices = new MutablePoint3d[65 * 128];
		MeshPart part = new MeshPart("faces");
		for (int i = 0; i <= 64; i++) {
			for (int j = 0; j < 128; j++) {
				double t = Math.PI * i / 64, p = Math.PI * j / 64;
				mesh.vertices[i * 128 + j] = new MutablePoint3d(radius * Math.sin(t) * Math.cos(p), radius * Math.sin(t) * Math.sin(p), radius * Math.cos(t));
				if (i < 64) {
					IndexSelection face = new IndexSelection();
					for (int k : new int[] { i * 128 + j, i * 128 + (j + 1) % 128, (i + 1) * 128 + (j + 1) % 128, (i + 1) * 128 + j }) {
						face.addFirstIndex(k);
					}
					part.addPart(face);
				}
			}
		}
		mesh.parts = new ArrayList<>(List.of(part));
		Item2 ball = mesh.toItem(true, ctx, document, true, true);
		ball.setCenterExact(centre.x, centre.y, centre.z, false);
		return ball;
	}

	/** The colours of the screen within 3 pixels of where the point shows in the view. */
	private static Set<Integer> colours(GameHost canvas, MutablePoint3d point) throws Exception {
		MutablePoint2d p = canvas.project(point);
		Point at = canvas.getLocationOnScreen();
		BufferedImage image = new Robot().createScreenCapture(new Rectangle(at.x + (int) p.x - 3, at.y + (int) p.y - 3, 7, 7));
		return Arrays.stream(image.getRGB(0, 0, 7, 7, null, 0, 7)).boxed().collect(Collectors.toSet());
	}

	/** The pointer of the user moved to the pixel of the view, then a left click there. */
	private static void pointer(GameHost canvas, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), 0, x, y, id == MouseEvent.MOUSE_MOVED ? 0 : 1, false,
						id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
			}
		});
	}

	/** From the main window, the document shown in the view: the caps the circle tool cuts are drawn there. */
	@Test
	void circleOfASphereCutByAPlane() throws Exception {
		Sphere2 sphere = new Sphere2(ctx, document);
		sphere.setCenter(new MutablePoint3d(1, 2, 3), null, false);
		sphere.setRadius(0.5, false);
		sphere.update();
		Plane plane = horizontal(3.3);
		document.getDataSet().getRoot().addChild(sphere);
		document.getDataSet().getRoot().addChild(plane);
		// the document shown in the view (the sphere fit's test closes it)
		chooseDocument(document);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		SwingUtilities.invokeAndWait(SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ExportToolBar.class), JButton.class).get(0)::doClick);
		chooseDocument(null);
		measuring = SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ToolPanels.class), ActionButtonPanel.class).get(2);
		GameHost canvas = frame.getView().getViewInstance().getCanvas();
		AsyncStep circle = choose(CircleTangentTool.class);
		select(sphere, plane);
		assertEquals(StepStatus.SUCCESS, finished(circle));
		// 0.3 above the centre: a circle of radius sqrt(0.5^2 - 0.3^2) = 0.4, caps of 0.8 and 0.2
		List<Float> heights = new ArrayList<>();
		for (Item2 item : document.getDataSet().getRoot().getLeafItems()) {
			if (item instanceof CapsuleSolid cap) {
				MutablePoint3f base = cap.getPosition();
				assertEquals(1, base.x, 1e-5);
				assertEquals(2, base.y, 1e-5);
				assertEquals(3.3, base.z, 1e-5);
				assertEquals(0.8, cap.getDiameter(true), 1e-5);
				heights.add(cap.getHeight(true));
				assertTrue(SessionFixture.drawnItems(canvas).contains(cap), "the cap is drawn in the view");
			}
		}
		heights.sort(null);
		assertEquals(2, heights.size());
		assertEquals(0.2, heights.get(0), 1e-5);
		assertEquals(0.8, heights.get(1), 1e-5);
	}

	@Test
	void pipeSectionByAPlane() throws Exception {
		Bound pipe = new Bound(ctx, document);
		pipe.setEndpoints(new MutablePoint3d(5, 0, 0), new MutablePoint3d(5, 0, 10), 0.4);
		Plane plane = horizontal(3.3);
		document.getDataSet().getRoot().addChild(pipe);
		document.getDataSet().getRoot().addChild(plane);
		AsyncStep section = choose(PipeStep.class);
		select(pipe, plane);
		assertEquals(StepStatus.SUCCESS, finished(section));
		PipeSection cut = (PipeSection) SelectionManager.getInstance().getSelectedItem();
		MutablePoint3f centre = cut.getPosition();
		assertEquals(5, centre.x, 1e-5);
		assertEquals(0, centre.y, 1e-5);
		assertEquals(3.3, centre.z, 1e-5);
		assertEquals(0.4, Math.abs(cut.getRadius()), 1e-9);
		// a cut square to the pipe is a circle: its major axis is any direction of the plane
		assertEquals(1, cut.getAxis().length(), 1e-9);
		assertEquals(0, cut.getAxis().z, 1e-9);
	}

	/** The pipeline's chainage: a section a metre along the segment, each to where its plane meets the pipeline. */
	@Test
	void chainageSectionsMeetThePipeline() throws Exception {
		Feature2 segment = line(new MutablePoint3d(0, 0, 0), new MutablePoint3d(3, 0, 0));
		Feature2 pipeline = line(new MutablePoint3d(-1, 2, 0), new MutablePoint3d(4, 2, 0));
		ExportStep chainage = new ExportStep((List<MenuEntry>) null, 2);
		SelectionManager.getInstance().sendInputDefault(chainage, null);
		select(segment, pipeline);
		assertEquals(StepStatus.SUCCESS, finished(chainage));
		List<List<MutablePoint3d>> sections = new ArrayList<>();
		for (Item2 item : document.getDataSet().getRoot().getLeafItems()) {
			if (item instanceof Plane plane && plane.getVertexData(false).size() == 2) {
				sections.add(plane.getVertexData(false));
			}
		}
		assertEquals(3, sections.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(Arrays.asList(new MutablePoint3d(i, 0, 0), new MutablePoint3d(i, 2, 0)), sections.get(i));
		}
	}

	// ---------------------------------------------------------------- driving the panel

	private static Plane horizontal(double z) {
		Plane plane = new Plane(ctx, document);
		plane.setPoints(Arrays.asList(new MutablePoint3d(0, 0, z), new MutablePoint3d(3, 0, z),
				new MutablePoint3d(3, 3, z), new MutablePoint3d(0, 3, z)));
		return plane;
	}

	private static Feature2 line(MutablePoint3d from, MutablePoint3d to) {
		Feature2 line = new Feature2(ctx, document);
		line.setPoints(Arrays.asList(from, to));
		document.getDataSet().getRoot().addChild(line);
		return line;
	}

	/** Chooses the tool from the arrow menu of the measuring button; the tool then waits for its input. */
	private static AsyncStep choose(Class<? extends AsyncStep> tool) throws Exception {
		int index = -1;
		for (int i = 0; i < measuring.items.size(); i++) {
			if (measuring.items.get(i).getAction() instanceof ShowSelectedAction a && tool.isInstance(a.owner)) {
				index = i;
			}
		}
		int entry = index;
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().select(null));
		SwingUtilities.invokeAndWait(() -> measuring.actions.get(entry).actionPerformed(new ActionEvent(measuring, 0, null)));
		AsyncStep step = SelectionManager.getInstance().getActiveInput();
		assertTrue(tool.isInstance(step));
		return step;
	}

	private static void select(Item2... items) throws Exception {
		for (Item2 item : items) {
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().select(item));
		}
	}

	private static StepStatus finished(AsyncStep step) throws Exception {
		for (int i = 0; i < 50 && step.getFuture() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(step.getFuture(), "the tool computes once it has its input");
		return step.getFuture().get();
	}
}
