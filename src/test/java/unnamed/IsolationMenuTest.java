package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import filter.IsolationMode;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

/**
 * Isolating and excluding the items of a document from the session's point cloud, through the menus the
 * view offers on a right-click: a session behind the gate (a manager's licence), a document of a 2 m cube
 * and a sphere, and a cloud of points spread over both.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class IsolationMenuTest {

	private ApplicationFrame frame;
	private Set<Feature> features;
	private Document3 document;
	private Item2 cube;
	private Sphere2 sphere;
	private ImportedCloudNode cloud;
	private final List<Point2> points = new ArrayList<>();

	@BeforeAll
	void startSession(@TempDir Path project) throws Exception {
		features = FeatureManager.collectFeatures(true);
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		document = SessionFixture.startSession(project);
		frame = ApplicationFrame.getInstance();
		AppContext2 ctx = frame.getContext();

		// the project of the session holds a 2 m cube and a sphere
		Item3 group = document.getDataSet().addItem("walls", 0, "", null);
		cube = FlyWalkView3DTest.cubeItem(2, ctx, document);
		document.getDataSet().add(cube, group);
		sphere = new Sphere2(null, document);
		sphere.setCenter(new MutablePoint3f(2, 1, 1), null, false);
		sphere.setRadius(0.5, false);
		sphere.initialize();
		document.getDataSet().add(sphere, group);

		// a cloud of points every 0.25 m from (-1,-1,-1) to (4,3,3)
		StringBuilder text = new StringBuilder();
		int n = 0;
		for (int i = 0; i <= 20; i++) {
			for (int j = 0; j <= 16; j++) {
				for (int k = 0; k <= 16; k++) {
					text.append(String.format(Locale.ROOT, "%.2f %.2f %.2f -50 200 7 9%n", -1 + i * 0.25, -1 + j * 0.25, -1 + k * 0.25));
					n++;
				}
			}
		}
		Path pts = Files.writeString(project.resolve("scan.pts"), n + "\n" + text);
		Bound region = new Bound(null, document);
		region.setEndpoints(new MutablePoint3d(-1, 1, 1), new MutablePoint3d(4, 1, 1), 10.0);
		region.initialize();
		cloud = new ImportedCloudNode(ctx, region);
		assertTrue(cloud.importCloud(pts, null, false));
		cloud.getRenderCache().getBounds().getTile().traverse(ColorMode.DEPTH_FIRST, tile -> {
			tile.ensureLoaded();
			tile.forEachItems(p -> {
				PointRecord copy = new PointRecord();
				copy.setPosition(p.getFloatX(), p.getFloatY(), p.getFloatZ());
				points.add(copy);
			}, false);
			return true;
		});
		assertEquals(n, points.size());
		AppState.getFilters().reset();
	}

	@AfterAll
	void close() throws Exception {
		for (Feature feature : Feature.values()) {
			feature.setEnabled(features.contains(feature));
		}
		AppState.getFilters().reset();
		AppState.getFilters().setOperator(SetMode.UNION);
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
		AppContext3.getInstance().removeDocument(document);
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	/** The points of the cloud its state shows: those its filters let through. */
	private long shown() {
		Predicate<Point2> filter = cloud.getRenderCache().pointFilter(null);
		return filter == null ? points.size() : points.stream().filter(filter).count();
	}

	private long inside(Item2... items) {
		return points.stream().filter(p -> {
			for (Item2 item : items) {
				if (item.contains(p.getX(), p.getY(), p.getZ())) {
					return true;
				}
			}
			return false;
		}).count();
	}

	/** The entries of the view's right-click menu, as the session's menu builder makes them. */
	private List<MenuEntry> rightClick() throws Exception {
		FlyWalkView3D view = frame.getView().getViewInstance();
		return FlyWalkView3DTest.onEdt(() -> frame.getContext().getMenuBuilder().buildContextMenu(new ClickContext(view, view, new Point(10, 10), false)));
	}

	/** Clicks the entry {@code index} of the right-click menu with the item selected, as the user does. */
	private void clickItemMenu(Item2 item, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(item));
		List<MenuEntry> entries = rightClick();
		assertTrue(entries.size() > index && !(entries.get(index) instanceof SubMenuItem), "the item's menu offers isolation");
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) entries.get(index).createMenuItem()).doClick());
	}

	@Test
	void isolateExcludeAndTheirUndoChangeThePointsShown() throws Exception {
		long all = points.size(), inCube = inside(cube), inSphere = inside(sphere);
		assertTrue(inCube > 0 && inSphere > 0 && inCube + inSphere < all);
		assertEquals(all, shown());

		clickItemMenu(cube, 0); // isolate
		assertEquals(inCube, shown(), "only the cube's points are shown");
		// the cube is shown by its wrapper, which is selected; the menus act on it from now on
		Item2 isolated = SelectionManager.getInstance().getSelectedItem();
		assertTrue(isolated instanceof WrappedItem);
		assertFalse(AppState.applyMode(cube, IsolationMode.ISOLATE), "a repeat isolate of the item changes nothing");
		assertEquals(1, AppState.getFilters().getItems().size(), "and adds no filter");
		clickItemMenu(isolated, 0); // un-isolate
		assertEquals(all, shown(), "un-isolated, every point is shown again");

		clickItemMenu(isolated, 1); // exclude
		assertEquals(all - inCube, shown());
		clickItemMenu(isolated, 1); // un-exclude
		assertEquals(all, shown());

		clickItemMenu(isolated, 0);
		clickItemMenu(sphere, 0);
		Item2 second = SelectionManager.getInstance().getSelectedItem();
		assertEquals(inside(cube, sphere), shown(), "two isolated items show their union");
		clickItemMenu(second, 2); // union <-> intersection
		long both = points.stream().filter(p -> cube.contains(p.getX(), p.getY(), p.getZ())
				&& sphere.contains(p.getX(), p.getY(), p.getZ())).count();
		assertTrue(both > 0 && both < inSphere);
		assertEquals(both, shown(), "and under intersection the points in both");
		clickItemMenu(second, 2);
		assertEquals(inside(cube, sphere), shown());

		// the view's menu resets every filter
		JMenu viewMenu = viewMenu();
		Component[] entries = viewMenu.getMenuComponents();
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) entries[entries.length - 1]).doClick());
		assertEquals(all, shown());
		assertTrue(AppState.getFilters().getItems().isEmpty());
	}

	@Test
	void aRightClickInTheViewOffersIsolateAndExcludeThroughItsFooterRow() throws Exception {
		GameHost canvas = frame.getView().getViewInstance().getCanvas();
		Item2 box = SessionFixture.twoBoxes(document)[0];
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(box));
		Robot robot = new Robot();
		try {
			Point screen = FlyWalkView3DTest.onEdt(canvas::getLocationOnScreen);
			SwingUtilities.invokeAndWait(frame::toFront);
			robot.mouseMove(screen.x + canvas.getWidth() / 2, screen.y + canvas.getHeight() / 2);
			robot.waitForIdle();
			robot.mousePress(InputEvent.BUTTON3_DOWN_MASK); // no Shift held
			robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
			ActionPopupMenu popup = null;
			for (int i = 0; i < 50 && popup == null; i++) {
				Thread.sleep(100);
				popup = PopupManager.primaryPopup.isShowing() ? PopupManager.primaryPopup : null;
			}
			assertNotNull(popup, "the view's menu opens");
			Component isolate = popup.getComponent(0), footer = popup.getComponent(popup.getComponentCount() - 1);
			assertFalse(isolate.isVisible() || popup.getComponent(1).isVisible(), "isolate and exclude wait behind the footer row");
			assertTrue(footer.isEnabled(), "the footer row can be clicked");
			click(robot, footer);
			assertTrue(popup.isShowing() && isolate.isVisible() && popup.getComponent(1).isVisible(), "they show in the open menu");
			click(robot, isolate);
			assertEquals(inside(box), shown(), "isolate shows only the box's points");
		} finally {
			PopupManager.primaryPopup.setChecked(false);
			SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
			AppState.getFilters().reset();
		}
	}

	/** Clicks the middle of the component on the screen, as the user does. */
	private static void click(Robot robot, Component c) throws Exception {
		Point at = FlyWalkView3DTest.onEdt(c::getLocationOnScreen);
		robot.mouseMove(at.x + c.getWidth() / 2, at.y + c.getHeight() / 2);
		robot.waitForIdle();
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The view's part of the right-click menu, with nothing selected. */
	private JMenu viewMenu() throws Exception {
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
		MenuEntry sub = rightClick().stream().filter(SubMenuItem.class::isInstance).findFirst().orElse(null);
		assertNotNull(sub, "the view's right-click offers the filters of the document");
		JMenu[] menu = new JMenu[1];
		SwingUtilities.invokeAndWait(() -> menu[0] = (JMenu) sub.createMenuItem());
		return menu[0];
	}

	@Test
	void theViewsRightClickOffersSegmentation() throws Exception {
		Component[] entries = viewMenu().getMenuComponents();
		int before = AppState.getFilters().getItems().size();
		// union toggle, separator, the cloud's cut, separator, reset
		JMenuItem cut = (JMenuItem) entries[entries.length - 3];
		SwingUtilities.invokeAndWait(cut::doClick);
		assertEquals(before + 1, AppState.getFilters().getItems().size());
		assertTrue(AppState.getFilters().getItems().get(before).getHost() instanceof SolidRegionFilter);
		long shown = shown();
		assertTrue(shown > 0 && shown < points.size(), "the cloud is cut by a plane across the view: " + shown);
		AppState.getFilters().reset();
		// the union row switches the filters' operator, and back
		SetMode operator = AppState.getFilters().getOperator();
		SwingUtilities.invokeAndWait(((JMenuItem) entries[0])::doClick);
		assertNotEquals(operator, AppState.getFilters().getOperator());
		SwingUtilities.invokeAndWait(((JMenuItem) viewMenu().getMenuComponent(0))::doClick);
		assertEquals(operator, AppState.getFilters().getOperator());
	}
}
