package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import app.benchmark.ToolMode;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import geometry.MutablePoint3d;

/**
 * The modes of the main window's panels, in a session behind the gate (a manager's licence) with a document
 * of a 2 m cube shown in the window's view.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ViewModesTest {

	private ApplicationFrame frame;
	private Set<Feature> features;
	private Document3 document;
	private Item2 cube;
	private Document3 active;
	private final Map<Document3, PathKey> others = new LinkedHashMap<>();

	@BeforeAll
	void startSession(@TempDir Path project) throws Exception {
		features = FeatureManager.collectFeatures(true);
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		resolver.setProjectPath(project.toString());
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());
		// the document of the cube is in the session when its window (and the window's view) is made
		document = new Document3("site", Files.writeString(project.resolve("site.txt"), "x"), false);
		Item3 group = document.getDataSet().addItem("walls", 0, "", null);
		cube = FlyWalkView3DTest.cubeItem(2, ctx, document);
		document.getDataSet().add(cube, group);
		// the window's view shows this document and the session's own: the documents of other sessions stand aside
		AppContext3 session = AppContext3.getInstance();
		active = session.getDocument();
		for (Document3 other : session.getDocuments(true)) {
			others.put(other, AppContext3.keyFor(other));
			session.removeDocument(other);
		}
		session.addDocument(document, null);
		Document3 opened = ctx.openDocument(new HashMap<>(), resolver, registry);
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		assertEquals(ExitCode.SUCCESS, ctx.runSession(resolver, opened, new HashMap<>()));
		frame = ApplicationFrame.getInstance();
	}

	@AfterAll
	void close() throws Exception {
		for (Feature feature : Feature.values()) {
			feature.setEnabled(features.contains(feature));
		}
		AppContext3 session = AppContext3.getInstance();
		session.removeDocument(document);
		others.forEach(session::addDocument);
		session.setActive(active);
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void demolitionAndClashesToggleOnAndOff() throws Exception {
		GameHost canvas = frame.getView().getViewInstance().getCanvas();
		AbstractButton demolition = SessionFixture.button(frame.getProjectPanel().getPanel(), DEMOLITIONAction.class);
		assertNotNull(demolition, "the project panel shows the demolition toggle");
		SwingUtilities.invokeAndWait(demolition::doClick);
		assertTrue(demolition.isSelected() && ToolMode.DEMOLITION.isEnabled());
		assertTrue(canvas.isToolActive(ToolMode.DEMOLITION.getKey()), "the view's canvas is in demolition mode");
		SwingUtilities.invokeAndWait(demolition::doClick);
		assertFalse(demolition.isSelected() || ToolMode.DEMOLITION.isEnabled());
		assertFalse(canvas.isToolActive(ToolMode.DEMOLITION.getKey()));

		AbstractButton clashes = SessionFixture.button(frame.getHost().getSplitPane(), CLASHESAction.class);
		assertNotNull(clashes, "the window's item panel shows the clashes toggle");
		SwingUtilities.invokeAndWait(clashes::doClick);
		assertTrue(canvas.isToolActive(ToolMode.CLASHES.getKey()), "clashes: the view handles its events");
		SwingUtilities.invokeAndWait(clashes::doClick);
		assertFalse(ToolMode.CLASHES.isEnabled() || canvas.isToolActive(ToolMode.CLASHES.getKey()));
	}

	@Test
	void theConstructionPanelCreatesASphereWhereTheViewIsClicked() throws Exception {
		assertFalse(Feature.TOUCH_SCREEN.isEnabled(), "a manager's licence is no touch-screen one");
		ActionPanel panel = frame.getActionPanel();
		try {
			RadioButtonPanel construction = panel.getTextPanel();
			assertNotNull(construction, "the action panel shows the construction panel");
			ComponentHost host = frame.getHost();
			JRadioButton sphereButton = null;
			for (JRadioButton b : SessionFixture.all(construction, JRadioButton.class)) {
				SwingUtilities.invokeAndWait(b::doClick);
				if (host.getCreateMode() == Sphere2.TYPE_ID) {
					sphereButton = b;
				}
			}
			assertNotNull(sphereButton, "one of its buttons creates spheres");
			SwingUtilities.invokeAndWait(sphereButton::doClick);
			assertEquals(Sphere2.TYPE_ID, host.getCreateMode());

			FlyWalkView3D view = frame.getView().getViewInstance();
			GameHost canvas = view.getCanvas();
			SwingUtilities.invokeAndWait(view::resetView);
			FlyWalkView3DTest.waitFor(() -> canvas.isShowing() && canvas.pickPoint(canvas.getWidth() / 2, canvas.getHeight() / 2) != null);
			// the view has stopped moving: the point under the centre stays the same
			MutablePoint3d last = null, now = null;
			for (int i = 0; i < 50 && (now == null || last == null || now.distance(last) > 1e-6); i++, Thread.sleep(200)) {
				last = now;
				now = FlyWalkView3DTest.onEdt(() -> canvas.pickPoint(canvas.getWidth() / 2, canvas.getHeight() / 2));
			}
			int before = document.getDataSet().getRoot().getLeafItems().size();
			// the point under the centre, picked as the click is made (the view may still move before)
			MutablePoint3d[] picked = new MutablePoint3d[1];
			SwingUtilities.invokeAndWait(() -> {
				picked[0] = canvas.pickPoint(canvas.getWidth() / 2, canvas.getHeight() / 2);
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						canvas.getWidth() / 2, canvas.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
			});
			MutablePoint3d hit = picked[0];
			List<Item2> items = document.getDataSet().getRoot().getLeafItems();
			assertEquals(before + 1, items.size(), "a click in the view creates the sphere");
			Item2 sphere = items.stream().filter(Sphere2.class::isInstance).findFirst().orElseThrow();
			assertEquals(hit.x, sphere.getPosition().x, 1e-3);
			assertEquals(hit.z, sphere.getPosition().z, 1e-3);
			assertEquals(0, host.getCreateMode(), "and the create mode ends");
			sphere.getParent().removeItem(sphere);
		} finally {
			// the click's pick goes too (as a click on empty space), or the tools of a later session would take it
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().setPickSelection(null, null, PickPolicy.MOUSE_CLICK));
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
		}
	}

	@Test
	void theStepPopupShowsWhenTranslateIsChosenWithAnItemSelectedAndItsButtonsStepIt() throws Exception {
		ActionPanel panel = frame.getActionPanel();
		try {
			ModePanel modes = SessionFixture.all(panel, ModePanel.class).get(0);
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(cube));
			SwingUtilities.invokeAndWait(modes.getTranslateButton()::doClick);
			assertTrue(modes.getTranslateButton().isSelected(), "translate is chosen");
			List<TooltipPopup> steps = Arrays.stream(java.awt.Window.getWindows()).filter(TooltipPopup.class::isInstance)
					.map(TooltipPopup.class::cast).filter(TooltipPopup::isVisible).toList();
			assertEquals(1, steps.size(), "its step popup shows");
			// its - and + buttons lie within it, and step the item (1 m) along the first axis, - backwards
			java.awt.Container content = steps.get(0).getContentPane();
			List<JButton> buttons = SessionFixture.all(content, JButton.class);
			for (JButton b : buttons) {
				assertTrue(new Rectangle(content.getSize()).contains(SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), content)));
			}
			assertEquals("1", SessionFixture.find(content, SpinnerEditor.class).getText(), "its field shows the step");
			double x = cube.getPosition().x;
			SwingUtilities.invokeAndWait(buttons.get(buttons.size() - 1)::doClick);
			assertEquals(x - 1, cube.getPosition().x, 1e-6);
			SwingUtilities.invokeAndWait(buttons.get(0)::doClick);
			assertEquals(x, cube.getPosition().x, 1e-6);
			// the field takes two edits in a row, typed as a user does, and the buttons step by the new step
			SpinnerEditor field = SessionFixture.find(content, SpinnerEditor.class);
			for (int step : new int[] { 2, 3 }) {
				type(field, KeyEvent.VK_0 + step);
				assertSame(field, SessionFixture.find(content, SpinnerEditor.class), "the field stays in the popup");
				assertEquals(String.valueOf(step), field.getText());
				SwingUtilities.invokeAndWait(buttons.get(0)::doClick);
				assertEquals(x + step, cube.getPosition().x, 1e-6);
				SwingUtilities.invokeAndWait(buttons.get(buttons.size() - 1)::doClick);
				assertEquals(x, cube.getPosition().x, 1e-6);
			}
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
			assertFalse(steps.get(0).isVisible(), "and hides when nothing is selected");
		} finally {
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
		}
	}

	/** A spinner field left unedited (it commits its text when it loses the focus) stores its value with all digits. */
	@Test
	void aSpinnerFieldLeftUneditedKeepsAllDigitsOfItsValue() throws Exception {
		List<Double> stored = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> new DecimalSpinner(Category4.LENGTH,
				new ComponentBinder<>(null, null, AccessMode.ENABLED, JTextField.class),
				() -> new Measure<>(Category4.LENGTH.getUnit(), 1.23456), v -> stored.add(v.doubleValue())).commitText());
		assertEquals(List.of(1.23456), stored);
	}

	/** Clicks into the field, selects its text and types the digit's key and Enter over it. */
	private static void type(SpinnerEditor field, int key) throws Exception {
		Robot robot = new Robot();
		Point at = FlyWalkView3DTest.onEdt(field::getLocationOnScreen);
		robot.mouseMove(at.x + field.getWidth() / 2, at.y + field.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 50 && !FlyWalkView3DTest.onEdt(field::isFocusOwner); i++) {
			Thread.sleep(100);
		}
		robot.keyPress(KeyEvent.VK_END);
		robot.keyRelease(KeyEvent.VK_END);
		robot.keyPress(KeyEvent.VK_SHIFT);
		robot.keyPress(KeyEvent.VK_HOME);
		robot.keyRelease(KeyEvent.VK_HOME);
		robot.keyRelease(KeyEvent.VK_SHIFT);
		for (int k : new int[] { key, KeyEvent.VK_ENTER }) {
			robot.keyPress(k);
			robot.keyRelease(k);
		}
		robot.waitForIdle();
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void theDockToggleHidesAndBringsBackTheView() throws Exception {
		// the view bar's toggles: the view mode, then the dock toggle (selected while the view is docked)
		JToggleButton dock = SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ViewToolbar.class), JToggleButton.class).get(1);
		assertTrue(dock.isSelected());
		SwingUtilities.invokeAndWait(dock::doClick);
		SwingUtilities.invokeAndWait(() -> { }); // the view is taken down on the event thread
		assertFalse(frame.getView().getViewInstance().getCanvas().isShowing(), "the view is hidden");
		SwingUtilities.invokeAndWait(dock::doClick);
		FlyWalkView3D view = frame.getView().getViewInstance();
		assertTrue(view.getCanvas().isShowing(), "and comes back");
		assertSame(view, frame.getContext().getViewport(), "as the session's view");
		// hiding the view focused its dockable, whose focus controller then tries twenty times over to focus the canvas
		// that the hiding disposed, clearing the focus owner at each try: focused again on its new canvas, the view ends
		// those tries, which would take the focus from what is clicked next (the step popup's field)
		SwingUtilities.invokeAndWait(() -> frame.getHost().getDockController().setFocusedDockable(frame.getView(), view.getCanvas(), true, false, false));
	}

	@Test
	void theSecondWindowButtonOfTheViewsTitleOpensItsWindow() throws Exception {
		ViewDockable dockable = frame.getView();
		// the title's actions: add a view, hide it, the second window, reset, settings
		SimpleButtonAction second = (SimpleButtonAction) dockable.getGlobalActionOffers().getDockAction(2);
		SwingUtilities.invokeAndWait(() -> second.trigger(dockable));
		SecondaryFrame window = SessionFixture.await(SecondaryFrame.class);
		assertSame(window, frame.getHost().getSecondaryFrame());
		SwingUtilities.invokeAndWait(window::dispose);
	}

	@Test
	void showingAnItemMovesTheViewToIt() throws Exception {
		FlyWalkView3D view = frame.getView().getViewInstance();
		GameHost canvas = view.getCanvas();
		AppContext context = frame.getContext();
		MutablePoint3d centre = new MutablePoint3d(cube.getBounds().getCenter());
		SwingUtilities.invokeAndWait(() -> {
			canvas.setCamera(new MutablePoint3d(20, 20, 20), null, new MutablePoint3d(10, 10, 10), null, false, true);
			context.show(cube, null, false, false);
		});
		assertTrue(canvas.getCenter(null).distance(centre) < 1e-6, "the view looks at the item's centre");
		SwingUtilities.invokeAndWait(() -> {
			canvas.setCamera(new MutablePoint3d(20, 20, 20), null, new MutablePoint3d(10, 10, 10), null, false, true);
			context.showInView(cube, view, null);
		});
		assertTrue(canvas.getCenter(null).distance(centre) < 1e-6, "and so does the point-of-view window");
		assertTrue(canvas.getEyePosition((Object) null).distance(centre) < new MutablePoint3d(20, 20, 20).distance(centre),
				"from nearer");
	}
}
