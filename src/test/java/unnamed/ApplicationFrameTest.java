package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.Transform3D;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bibliothek.gui.dock.action.DockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.themes.basic.action.buttons.BasicMiniButton;
import filter.Workspace;
import geometry.MutablePoint3d;

/** The session behind the licence gate, started as MainLauncher starts it: its project opened, its main window shown. */
class ApplicationFrameTest {

	@Test
	void sessionOpensTheProjectFolderAndShowsTheMainWindow(@TempDir Path project) throws Exception {
		Files.writeString(project.resolve("notes.txt"), "survey");
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		resolver.setProjectPath(project.toString());
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());

		Document3 document = ctx.openDocument(new HashMap<>(), resolver, registry);
		assertTrue(document instanceof Installation, "the project folder opens as an installation");
		assertEquals(project, ((Installation) document).getTargetPath());

		assertEquals(ExitCode.SUCCESS, ctx.runSession(resolver, document, new HashMap<>()));
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			assertNotNull(frame, "the session made its main window");
			assertSame(frame, ctx.getFrame());
			assertTrue(frame.isVisible());
			assertSame(frame.getHost(), ctx.getCallbackTarget(), "a second start is handed to the window's host");
			assertSame(Workspace.getInstance(), frame.getWorkspace());
			assertNotNull(ctx.getEventDispatcher(), "notices of the session have a tray");
			assertNotNull(ctx.getLayers());
			assertTrue(SwingUtilities.isDescendingFrom(frame.getProjectPanel().getPanel(), frame),
					"the project panel is shown in the main window");
			assertTrue(SwingUtilities.isDescendingFrom(frame.getView().getViewInstance(), frame), "and a 3D view");
			assertTrue(SwingUtilities.isDescendingFrom(frame.getActionPanel(), frame), "and the action panel");
			for (Class<?> panel : List.of(ToolbarTablePanel.class, DocumentPanel.class, ViewDockable.class)) {
				assertTrue(Arrays.stream(frame.getHost().getDockController().getRegister().listDockables())
						.anyMatch(d -> panel.isInstance(d) && SwingUtilities.isDescendingFrom(d.getComponent(), frame)), panel.getSimpleName());
			}
			assertTrue(SwingUtilities.isDescendingFrom(ctx.getSubscriptionTable().table, frame), "the subscriptions are shown");
			assertTrue(SwingUtilities.isDescendingFrom(NotificationTray.getInstance().getButton(), frame), "so is the notices' button");
			// the session's state that its windows and tools rely on
			assertSame(frame.getView().getViewInstance(), ctx.getViewport());
			assertTrue(ctx.isSceneOpen());
			assertTrue(frame.getView().getViewInstance().isViewEnabled());
			assertNotNull(frame.getView().getViewInstance().getName(), "the view is named after its title");
			assertSame(document, SelectionManager.getCurrentContext(), "the project is the scene's document");
			assertTrue(ctx.getMenuBuilder() instanceof SceneMenuBuilder);
			assertNotNull(ctx.getWatcher());
			assertNotNull(ctx.getEventBus());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void theProjectPanelAddsTheFilesOfAChosenFolderToTheWorkspace(@TempDir Path folder) throws Exception {
		File scan = Files.writeString(folder.resolve("scan1.e57"), "x").toFile();
		File notes = Files.writeString(folder.resolve("notes.txt"), "y").toFile();
		Files.createDirectory(folder.resolve("sub"));
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		ApplicationFrame[] frame = new ApplicationFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new ApplicationFrame(ctx, "session");
			frame[0].setVisible(true);
		});
		try {
			AbstractButton addFolder = SessionFixture.button(frame[0].getProjectPanel().getPanel(), OpenFolderAction.class);
			SwingUtilities.invokeLater(addFolder::doClick);
			JFileChooser chooser = null;
			for (int i = 0; i < 50 && chooser == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog d && SessionFixture.find(d, JFileChooser.class) != null) {
						chooser = SessionFixture.find(d, JFileChooser.class);
					}
				}
			}
			JFileChooser open = chooser;
			SwingUtilities.invokeAndWait(() -> {
				open.setSelectedFile(folder.toFile());
				open.approveSelection();
			});
			List<File> inputs = null;
			for (int i = 0; i < 50; i++) {
				inputs = frame[0].getWorkspace().getInputFiles();
				if (inputs.contains(scan.getAbsoluteFile())) {
					break;
				}
				Thread.sleep(100);
			}
			assertTrue(inputs.containsAll(Arrays.asList(notes.getAbsoluteFile(), scan.getAbsoluteFile())), inputs.toString());
			assertTrue(inputs.stream().noneMatch(f -> f.getName().equals("sub")), "folders are not inputs");
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	/** The windows shown before a test, so that it disposes the ones it opened (or showed again). */
	private final Set<Window> before = new HashSet<>();

	@BeforeEach
	void noteWindows() {
		before.addAll(showing());
	}

	private static Set<Window> showing() {
		Set<Window> shown = new HashSet<>();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				shown.add(window);
			}
		}
		return shown;
	}

	@AfterEach
	void disposeWindows() throws Exception {
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && !before.contains(window)) {
					try {
						window.dispose();
					} catch (NullPointerException e) {
						// the planning window's point table fails on closing with no point chosen (its own area's fault)
					}
				}
			}
		});
	}

	/** Starts the session on a project folder as MainLauncher does after its gate, with a licence type's features. */
	private static ApplicationFrame session(Path project, DisplayMode licence) throws Exception {
		FeatureManager.applyLicence(licence);
		SessionFixture.startSession(project);
		return ApplicationFrame.getInstance();
	}

	/** Clicks the entry (its menu opened first, as the user does) and waits for the window it opens. */
	private static Window open(ApplicationFrame frame, String name, Predicate<Window> opened) throws Exception {
		Set<Window> shown = showing();
		JMenuItem item = SessionFixture.entry(frame, name);
		SwingUtilities.invokeAndWait(() -> ((JMenu) ((JPopupMenu) item.getParent()).getInvoker()).setSelected(true));
		assertTrue(item.isEnabled(), name + " is offered");
		SwingUtilities.invokeLater(item::doClick);
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (!shown.contains(window) && window.isShowing() && opened.test(window)) {
					return window;
				}
			}
		}
		return fail(name + " opened no window");
	}

	@Test
	void theMenuBarHasAnEntryPerWindowOfferedByTheLicence(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.DISCOVERPLUS);
		List<String> windows = List.of("FormatRegistry", "ImportDialog", "ImportedCloudNode", "ProjectChooserDialog",
				"ProjectLocationDialog", "PublishDialog", "SettingsDialog3", "MouseSettingsPanel", "AboutDialog", "MainFrame",
				"MainFrame3", "MainFrame4", "MainFrame6", "ControlWindow", "ToolPanelModel", "HistogramPanel", "MapControlPanel",
				"ScreenshotDialog", "RecordingDialog", "MediaPreviewDialog", "WebPageView", "EditorModel");
		for (String window : windows) {
			assertNotNull(SessionFixture.entry(frame, window), window);
		}
		List<String> licensed = List.of("ImportDialog", "MainFrame6", "MapControlPanel", "ScreenshotDialog", "RecordingDialog");
		for (String window : licensed) {
			assertFalse(SessionFixture.entry(frame, window).isEnabled(), window + " needs its feature");
		}
		assertTrue(SessionFixture.entry(frame, "AboutDialog").isEnabled());
		// a licence with the features: the entries are offered when their menu opens
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				frame.getJMenuBar().getMenu(i).setSelected(true);
				frame.getJMenuBar().getMenu(i).setSelected(false);
			}
		});
		for (String window : licensed) {
			assertTrue(SessionFixture.entry(frame, window).isEnabled(), window);
		}
		assertFalse(SessionFixture.entry(frame, "HistogramPanel").isEnabled(), "no cloud is loaded");
	}

	@Test
	void theActionPanelBuildsItsPanelsAtTheBaseSizeLevel(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.MANAGER);
		BasePanel.setFlag(32);
		try {
			SwingUtilities.invokeAndWait(frame.getActionPanel()::rebuild);
			assertEquals(32, SessionFixture.find(frame.getActionPanel(), ViewToolbar.class).getLevel());
		} finally {
			BasePanel.setFlag(0);
		}
	}

	@Test
	void fileEntriesOpenTheImportProjectAndBatchExportDialogs(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.MANAGER);
		assertTrue(open(frame, "ImportDialog", ImportDialog.class::isInstance).isShowing());
		assertTrue(open(frame, "ProjectLocationDialog", ProjectLocationDialog.class::isInstance).isShowing());
		assertTrue(open(frame, "EditorModel", EditorModel.class::isInstance).isShowing());
		// a point cloud is imported into the item selected: its file is asked for
		Item2 item = FlyWalkView3DTest.cubeItem(1, frame.getContext(), SelectionManager.getCurrentContext());
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectItem(item));
		Window chooser = open(frame, "ImportedCloudNode", w -> SessionFixture.find((Container) w, JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> SessionFixture.find((Container) chooser, JFileChooser.class).cancelSelection());
	}

	@Test
	void settingsEntriesOpenTheSettingsMouseAboutAndWebWindows(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.MANAGER);
		Window settings = open(frame, "SettingsDialog3", SettingsDialog3.class::isInstance);
		assertSame(frame.getHost().getSettingsDialog(), settings);
		Window mouse = open(frame, "MouseSettingsPanel", JDialog.class::isInstance);
		assertNotNull(SessionFixture.find((Container) mouse, MouseSettingsPanel.class));
		open(frame, "AboutDialog", AboutDialog.class::isInstance);
		open(frame, "WebPageView", w -> SessionFixture.find((Container) w, javafx.embed.swing.JFXPanel.class) != null);
	}

	@Test
	void windowEntriesOpenThePreviewComparisonDetectionPlanningTaskAndMapWindows(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.MANAGER);
		open(frame, "MainFrame", FrameWindow.class::isInstance);
		open(frame, "MainFrame3", MainFrame3.class::isInstance);
		open(frame, "MainFrame4", MainFrame4.class::isInstance);
		open(frame, "MainFrame6", MainFrame6.class::isInstance);
		assertSame(frame, frame.getContext().getFrame(), "the main window stays the session's frame");
		open(frame, "ControlWindow", w -> SessionFixture.find((Container) w, JTable.class) != null);
		Window map = open(frame, "MapControlPanel", JDialog.class::isInstance);
		assertNotNull(SessionFixture.find((Container) map, MapControlPanel.class));
	}

	@Test
	void theHistogramEntryIsOfferedOnceACloudIsLoaded(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.MANAGER);
		Path in = Files.createDirectory(project.resolve("cloud"));
		PointCloudProcessorTest.writeInput(in);
		AppState state = new AppState(null, "scan");
		state.setBounds(new StorageKind<>(Bounds2.class, in).get());
		AppContext3.getInstance().getNodes().add(state);
		try {
			Window histogram = open(frame, "HistogramPanel", w -> w instanceof JDialog d && SessionFixture.find(d, JComboBox.class) != null);
			assertEquals(1, SessionFixture.find((Container) histogram, JComboBox.class).getItemCount(), "the cloud loaded");
		} finally {
			AppContext3.getInstance().getNodes().remove(state);
		}
	}

	@Test
	void mediaEntriesOpenTheScreenshotRecordingAndPreviewDialogs(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.MANAGER);
		open(frame, "ScreenshotDialog", ScreenshotDialog.class::isInstance);
		open(frame, "RecordingDialog", RecordingDialog.class::isInstance);
		open(frame, "MediaPreviewDialog", MediaPreviewDialog.class::isInstance);
	}

	@Test
	void theViewTurnsAndZoomsUnderTheMouseAndKeysAndItsTitleActionsShow(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.MANAGER);
		ViewDockable dockable = frame.getView();
		GameHost canvas = dockable.getViewInstance().getCanvas();
		Transform3D start = new Transform3D(canvas.getTransform());
		long now = System.currentTimeMillis();
		SwingUtilities.invokeAndWait(() -> {
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, now + 1, InputEvent.BUTTON1_DOWN_MASK, 150, 120, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now + 2, 0, 150, 120, 1, false, MouseEvent.BUTTON1));
		});
		Transform3D turned = new Transform3D(canvas.getTransform());
		assertFalse(start.equals(turned), "a drag turns the view");
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, now + 3, 0, 200, 200, 0,
				false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 2)));
		Transform3D zoomed = new Transform3D(canvas.getTransform());
		assertFalse(turned.equals(zoomed), "the wheel zooms it");
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, now + 4, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)));
		// held until the view has taken a step: the steps come from a timer, which a busy machine can hold back
		for (int i = 0; i < 50 && zoomed.equals(new Transform3D(canvas.getTransform())); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, now + 5, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)));
		assertFalse(zoomed.equals(new Transform3D(canvas.getTransform())), "an arrow key moves it");

		// the title of the docked view shows its actions; the last one toggles the settings dialog
		DockActionSource actions = dockable.getGlobalActionOffers();
		assertTrue(actions.getDockActionCount() >= 5);
		assertNotNull(SessionFixture.find(frame.getHost().getStation(), BasicMiniButton.class), "the title shows the actions");
		SimpleButtonAction settings = null;
		for (int i = 0; i < actions.getDockActionCount(); i++) {
			if (actions.getDockAction(i) instanceof SimpleButtonAction action) {
				settings = action;
			}
		}
		SimpleButtonAction toggle = settings;
		SwingUtilities.invokeAndWait(() -> toggle.trigger(dockable));
		assertTrue(frame.getHost().getSettingsDialog().isVisible());
		// the first one adds a second view, docked beside the first
		SimpleButtonAction add = (SimpleButtonAction) actions.getDockAction(0);
		SwingUtilities.invokeAndWait(() -> add.trigger(dockable));
		assertEquals(2, frame.getHost().getViews().size());
		ViewDockable second = frame.getHost().getViews().get(1);
		assertSame(frame.getHost().getStation(), second.getDockParent());
		assertTrue(second.getViewInstance().getCanvas().isShowing());
	}

	@Test
	void aRightClickOnAnItemInTheViewOpensItsContextMenu(@TempDir Path project) throws Exception {
		ApplicationFrame frame = session(project, DisplayMode.MANAGER);
		GameHost canvas = frame.getView().getViewInstance().getCanvas();
		// a document added to the session after the window opened reaches the view
		Document3 boxes = new Document3("boxes", Files.writeString(project.resolve("boxes.txt"), "x"), false);
		Item2 cube = FlyWalkView3DTest.cubeItem(2, frame.getContext(), boxes);
		boxes.getDataSet().add(cube, boxes.getDataSet().addItem("walls", 0, "", null));
		AppContext3.getInstance().addDocument(boxes, null);
		try {
			SwingUtilities.invokeAndWait(() -> {
				canvas.setCamera(new MutablePoint3d(1, 1, 10), null, new MutablePoint3d(1, 1, 1), null, false, true);
				SelectionManager.getInstance().selectItem(cube);
			});
			int x = canvas.getWidth() / 2, y = canvas.getHeight() / 2;
			PickState hit = FlyWalkView3DTest.onEdt(() -> canvas.getViewManager().pickItem(new PickRequest(canvas.pickAt(x, y), canvas.pickAt(x, y, null), 0)));
			assertSame(cube, hit.getItem(), "the view shows the item");
			Point screen = canvas.getLocationOnScreen();
			Robot robot = new Robot();
			SwingUtilities.invokeAndWait(frame::toFront);
			for (int i = 0; i < 50 && FlyWalkView3DTest.onEdt(canvas::getMousePosition) == null; i++) {
				robot.mouseMove(screen.x + x, screen.y + y);
				robot.waitForIdle();
				Thread.sleep(100);
			}
			robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
			MenuElement[] menu = {};
			for (int i = 0; i < 50 && menu.length == 0; i++) {
				Thread.sleep(100);
				menu = FlyWalkView3DTest.onEdt(() -> MenuSelectionManager.defaultManager().getSelectedPath());
			}
			assertTrue(menu.length > 0 && menu[0] instanceof JPopupMenu popup && popup.getComponentCount() > 0, "the context menu opens");
			SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		} finally {
			AppContext3.getInstance().removeDocument(boxes);
		}
	}
}
