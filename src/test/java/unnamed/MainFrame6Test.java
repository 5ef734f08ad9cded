package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * The 4D planning window, in a session behind the licence gate with a manager's licence: its tabs and
 * buttons, schedules saved, exported and read back, the timeline, camera shots, the context actions of a
 * shot, a key and a route, the 4D report.
 */
class MainFrame6Test {

	private static MainFrame6 frame;

	@TempDir
	static Path project;

	@BeforeAll
	static void openWindow() throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		SessionFixture.startSession(project);
		SwingUtilities.invokeAndWait(() -> {
			if (MainFrame6.getInstance() != null) {
				MainFrame6.getInstance().dispose(); // made by a test before, with another licence
			}
			SessionFixture.entry(ApplicationFrame.getInstance(), "MainFrame6").doClick();
			frame = MainFrame6.getInstance();
		});
		assertTrue(frame.isShowing(), "the main window's entry opens the planning window");
	}

	@AfterAll
	static void closeWindows() throws Exception {
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					w.dispose();
				}
			}
			frame.dispose();
			ApplicationFrame.getInstance().dispose();
		});
	}

	@Test
	void theLicenceShowsItsTabsAndButtons() {
		// the static and extended 4D: every tab, with the ninth table and the details
		assertEquals(11, frame.getTabbedPane().getTabCount());
		for (Class<?> action : List.of(AddFilesAction.class, LoadModelAction.class, LoadOtherFileAction.class,
				SaveProjectAction.class, ExportAction2.class, OpenDialogAction.class, ExportReportAction2.class,
				ApplyTargetAction.class, NinthToolbarAction.class)) {
			assertNotNull(SessionFixture.button(frame, action), action.getSimpleName());
		}
	}

	@Test
	void aSavedScheduleIsReadBackIntoTheTablesAndExportedWithItsKeys(@TempDir Path dir) throws Exception {
		Document5 planning = frame.getController();
		ParentRef wall = new ParentRef("w1", "wall");
		planning.getReferenceSource().setRecords(List.of(new NodeData("pour", "concrete", "12", wall),
				new NodeData("cure", "days", "7", wall), new NodeData("roof", "tiles", "3", new ParentRef("r1", "roof"))));
		File first = dir.resolve("first").toFile();
		click(SaveProjectAction.class, first);
		waitFor(() -> first.exists() && Files.readAllLines(first.toPath()).size() == 4);
		planning.getReferenceSource().setRecords(List.of(new NodeData("paint", "white", "2", new ParentRef("p1", "walls"))));
		File second = dir.resolve("second").toFile();
		click(SaveProjectAction.class, second);
		waitFor(() -> second.exists() && Files.readAllLines(second.toPath()).size() == 2);

		planning.getReferenceSource().setRecords(null);
		click(LoadModelAction.class, first);
		waitFor(() -> frame.getSecondTable().getRowCount() == 3);
		List<NodeData> records = planning.getReferenceSource().getRecords();
		assertEquals("cure", records.get(1).getName());
		assertEquals("7", records.get(1).getValue());
		assertEquals(records.get(0).getParent(), records.get(1).getParent(), "one parent for one id");
		assertEquals("roof", records.get(2).getParentName());
		click(LoadOtherFileAction.class, second);
		waitFor(() -> frame.getSecondTable().getRowCount() == 4);

		File again = dir.resolve("again").toFile();
		click(SaveProjectAction.class, again);
		waitFor(() -> again.exists() && Files.readAllLines(again.toPath()).size() == 5);
		assertEquals(Files.readAllLines(first.toPath()).subList(1, 4), Files.readAllLines(again.toPath()).subList(1, 4));

		File empty = Files.createFile(dir.resolve("empty")).toFile();
		click(LoadModelAction.class, empty);
		waitFor(() -> !frame.isLoaded());
		click(LoadModelAction.class, dir.resolve("missing").toFile());
		Thread.sleep(300);
		assertEquals(4, records.size(), "an empty or missing file adds nothing");

		planning.getMetadata().clear();
		for (String key : List.of("a", "b", "c", "d", "e", "f")) {
			planning.addFile(key);
		}
		File export = dir.resolve("export").toFile();
		click(ExportAction2.class, export);
		waitFor(() -> export.exists() && Files.readString(export.toPath()).startsWith("abcdef\n"));
		planning.getMetadata().clear();
		click(LoadModelAction.class, export);
		waitFor(() -> planning.getMetadata().containsKey("abcdef"));
	}

	@Test
	void playingTheTimelineTellsItsListeners() throws Exception {
		Timeline timeline = frame.getStatusMonitor();
		CountDownLatch told = new CountDownLatch(1);
		timeline.setSpeed(1000);
		timeline.addListener(new PairVisitor() {
			public void link(PlaybackState current, PlaybackState next) {
			}

			public boolean isInRange(long from, long to) {
				told.countDown();
				return true;
			}

			public boolean isReady() {
				return true;
			}

			public void attach(PairVisitor sub) {
			}
		});
		timeline.play();
		try {
			assertTrue(told.await(1, TimeUnit.SECONDS), "a playing timeline ticks");
		} finally {
			timeline.stop();
		}
	}

	@Test
	void cameraShotsOpenOnASelectionOfTwoItems() throws Exception {
		AbstractButton shots = SessionFixture.button(frame, RunWhenReadyAction.class);
		WrappedItem camera = new WrappedItem();
		SelectionManager.getInstance().setSelectionGroupFromList(List.of(camera), true, null);
		SwingUtilities.invokeLater(shots::doClick);
		JDialog notice = findDialog(JOptionPane.class);
		SwingUtilities.invokeAndWait(notice::dispose);
		assertFalse(CameraSettingsDialog.class.isInstance(notice), "one item is not enough");

		SelectionManager.getInstance().setSceneHandle(Installation.openInstallation(project, true));
		WrappedItem target = new WrappedItem();
		SelectionManager.getInstance().setSelectionGroupFromList(List.of(camera, target), true, null);
		assertEquals(List.of(camera), frame.getController().getPrimaryItems());
		assertEquals(List.of(target), frame.getController().getSecondaryItems());
		SwingUtilities.invokeLater(shots::doClick);
		Window dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof CameraSettingsDialog) {
					dialog = w;
				}
			}
		}
		assertNotNull(dialog, "the camera shots dialog opens");
		SwingUtilities.invokeAndWait(dialog::dispose);
		SelectionManager.getInstance().setSelectionGroupFromList(List.of(), true, null);
	}

	@Test
	void aKeyMadeInTheCameraShotsPlacesTheSelectedItemAndShowsItsParameters() throws Exception {
		Bound camera = new Bound(null, null);
		camera.setTransform(new Matrix4(new float[] { 1, 0, 0, 4, 0, 1, 0, 5, 0, 0, 1, 6, 0, 0, 0, 1 }));
		CameraSettingsDialog shots = shotsWithAKey(camera);
		CameraKey key = SessionFixture.find(shots, PointEditorPanel.class).getElement();
		assertSame(camera, key.getNode(), "the key places the first item selected");

		MainFrame6[] planning = { frame };
		List<MenuEntry> keyEntries = new ArrayList<>();
		List<MenuEntry> bareEntries = new ArrayList<>();
		List<MenuEntry> treeEntries = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			keyEntries.addAll(new ClickContext(planning[0], key, 5, 5).actions());
			bareEntries.addAll(new ClickContext(planning[0], new CameraKey(key.getShot()), 5, 5).actions());
			treeEntries.addAll(new ClickContext(planning[0].getEighthTable(), key, 5, 5).actions());
		});
		assertEquals(bareEntries.size() + 2, keyEntries.size(), "move and copy are offered on a key placing an item");

		// the key's parameters frame shows the element's sliders, centred, and leaves the element in place
		SwingUtilities.invokeAndWait(treeEntries.get(1).getAction());
		ParameterFrame parameters = null;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof ParameterFrame p) {
				parameters = p;
			}
		}
		assertNotNull(parameters, "the parameters frame opens");
		javax.swing.JSlider slider = SessionFixture.find(parameters, javax.swing.JSlider.class);
		assertNotNull(slider, "the frame shows the key's parameters");
		assertEquals((slider.getMinimum() + slider.getMaximum()) / 2, slider.getValue());
		assertEquals(5f, camera.getTransform().m13, 1e-4f);
		// its first slider moves the element along x from where it was, however many steps it takes
		SwingUtilities.invokeAndWait(() -> {
			for (int step = 1; step <= 3; step++) {
				slider.setValue((slider.getMinimum() + slider.getMaximum()) / 2 + step);
			}
		});
		assertEquals(4f + 3f, camera.getTransform().m03, 1e-4f);
		assertEquals(5f, camera.getTransform().m13, 1e-4f);
		ParameterFrame p = parameters;
		CameraSettingsDialog d = shots;
		SwingUtilities.invokeAndWait(() -> {
			p.dispose();
			d.dispose();
		});
		SelectionManager.getInstance().setSelectionGroupFromList(List.of(), true, null);
	}

	@Test
	void theKeysOfAnAppliedShotAreListedInTheTreesAndOneIsRenamedAndCopiedFromItsRow() throws Exception {
		CameraSettingsDialog shots = shotsWithAKey(new Bound(null, null));
		PointEditorPanel editor = SessionFixture.find(shots, PointEditorPanel.class);
		CameraKey first = editor.getElement();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : editor.getParent().getComponents()) {
				if (c instanceof AbstractButton add) {
					add.doClick(); // a second key
				}
			}
		});
		CameraKey key = editor.getElement();
		key.setName("old");
		SwingUtilities.invokeAndWait(shots.firstButton::doClick); // applied: the shot joins the planning
		Row2 shot = shots.shot;
		PopupTreeTable events = frame.getFourthTable();
		DialogTree keys = frame.getEighthTable();
		try {
			waitFor(() -> { // the trees load on a worker
				SwingUtilities.invokeAndWait(events::expandAll);
				return rows(events).containsAll(List.of(shot, first, key)) && keyRows(keys).containsAll(List.of(first, key));
			});

			// a right-click on a key's row of the keys' tree opens its menu: the rename dialog's OK names the key after its element
			SwingUtilities.invokeAndWait(rightClick(keys, rows(keys).get(keyRows(keys).indexOf(key))).get(2)::doClick);
			TransformDialog2 rename = SessionFixture.await(TransformDialog2.class);
			SwingUtilities.invokeAndWait(((AbstractButton) rename.buttonPanel.getComponent(0))::doClick);
			assertEquals(key.getElement().getName(), key.getName());
			assertFalse(rename.isVisible());
			// the events tree opens a key's whole menu on a right-click in its first column, which the trees lack on
			// screen (hidden settings keys): opened as its code does, its copy opens the key's event panel, whose
			// button adds an event of its placement
			List<MenuEntry> entries = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> entries.addAll(new ClickContext(events, key, 5, 5).actions()));
			SwingUtilities.invokeAndWait(entries.get(8).getAction());
			EventPanel copy = SessionFixture.await(EventPanel.class);
			int events0 = key.getTransactions().size();
			SwingUtilities.invokeAndWait(SessionFixture.all(copy.filterPanel, javax.swing.JButton.class).get(0)::doClick);
			assertEquals(events0 + 1, key.getTransactions().size());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame.getController().deleteEntry(shot);
				for (Window w : Window.getWindows()) {
					if (w instanceof EntryFrame || w instanceof CameraSettingsDialog) {
						w.dispose();
					}
				}
			});
			SelectionManager.getInstance().setSelectionGroupFromList(List.of(), true, null);
		}
		assertFalse(frame.getController().getKeys().contains(key), "a deleted shot takes its keys along");
	}

	@Test
	void selectingAKeySelectsOnlyItsRow() throws Exception {
		Row2 shot = new Row2("shot 2", "2", "", 1000L, null);
		CameraKey first = new CameraKey(shot);
		CameraKey second = new CameraKey(shot);
		DialogTree keys = frame.getEighthTable();
		SwingUtilities.invokeAndWait(() -> {
			shot.setKeys(new ArrayList<>(List.of(first, second)));
			frame.getController().add(shot);
		});
		try {
			waitFor(() -> keyRows(keys).containsAll(List.of(first, second)));
			SwingUtilities.invokeAndWait(() -> keys.selectNode(second));
			int row = keyRows(keys).indexOf(second);
			SwingUtilities.invokeAndWait(() -> assertArrayEquals(new int[] { row }, keys.getSelectedRows()));
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.getController().deleteEntry(shot));
		}
	}

	@Test
	void aTaskMovesLaterAndEarlierAndResetsFromItsMenu() throws Exception {
		// no step of the program makes a task: one is made as the code makes one, with room to move
		ScheduleTask task = new ScheduleTask(null, "pour");
		task.setDocument(frame.getController());
		for (Calendar time : List.of(task.getStart(), task.getOriginalStart(), task.getEnd(), task.getOriginalEnd())) {
			time.set(2026, Calendar.JANUARY, 10, time == task.getStart() || time == task.getOriginalStart() ? 8 : 10, 0, 0);
		}
		task.getMinTime().set(2026, Calendar.JANUARY, 1);
		task.getMaxStart().set(2026, Calendar.JANUARY, 20);
		task.getMaxEnd().set(2026, Calendar.JANUARY, 21);
		MainFrame6[] planning = { frame };
		List<MenuEntry> entries = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> entries.addAll(new ClickContext(planning[0].getFifthTable(), task, 5, 5).actions()));
		frame.getController().getFolders().add(task);
		try {
			SwingUtilities.invokeAndWait(() -> frame.getController().refresh(1));
			waitFor(() -> rows(frame.getFifthTable()).contains(task));
			assertEquals(entries.size(), rightClick(frame.getFifthTable(), task).size(), "a right-click on its row opens its menu");
		} finally {
			frame.getController().getFolders().remove(task);
			SwingUtilities.invokeAndWait(MenuSelectionManager.defaultManager()::clearSelectedPath);
		}
		pickHour(entries.get(0), 12); // later: it starts at the time picked
		assertEquals(12, task.getStart().get(Calendar.HOUR_OF_DAY));
		assertEquals(14, task.getEnd().get(Calendar.HOUR_OF_DAY));
		assertTrue(task.isLocked());
		pickHour(entries.get(1), 11); // earlier: it ends at the time picked
		assertEquals(9, task.getStart().get(Calendar.HOUR_OF_DAY));
		SwingUtilities.invokeAndWait(entries.get(2).getAction()); // reset: back to its first times
		assertEquals(8, task.getStart().get(Calendar.HOUR_OF_DAY));
		assertEquals(10, task.getEnd().get(Calendar.HOUR_OF_DAY));
		assertFalse(task.isLocked());
	}

	@Test
	void selectingATaskFromItsMenuSelectsOnlyItsRow() throws Exception {
		// no step of the program makes a task: two are made as the code makes one
		List<ScheduleTask> tasks = List.of(new ScheduleTask(null, "dig"), new ScheduleTask(null, "fill"));
		EventTreeTable events = frame.getFifthTable();
		for (ScheduleTask task : tasks) {
			task.setDocument(frame.getController());
			frame.getController().getFolders().add(task);
		}
		try {
			SwingUtilities.invokeAndWait(() -> frame.getController().refresh(1));
			waitFor(() -> rows(events).containsAll(tasks));
			for (ScheduleTask task : tasks) { // one of them is off the second row
				List<MenuEntry> entries = new ArrayList<>();
				SwingUtilities.invokeAndWait(() -> entries.addAll(new ClickContext(events, task, 5, 5).actions()));
				SwingUtilities.invokeAndWait(entries.get(4).getAction()); // select
				int row = rows(events).indexOf(task);
				SwingUtilities.invokeAndWait(() -> assertArrayEquals(new int[] { row }, events.getSelectedRows()));
			}
		} finally {
			frame.getController().getFolders().removeAll(tasks);
		}
	}

	@Test
	void exportsThe4dReportOfTheScheduleRows(@TempDir Path dir) throws Exception {
		frame.getController().getRows().add(new Row2("wall", "7", "pour", 1000L, null));
		File report = dir.resolve("report.txt").toFile();
		click(ExportReportAction2.class, report);
		waitFor(report::exists);
		waitFor(() -> Files.readString(report.toPath()).contains("wall"));
	}

	@Test
	void theActionsOfAShotAndOfItsKeyActOnThem() throws Exception {
		MainFrame6[] planning = { frame };
		Row2 shot = new Row2("shot 1", "2", "", 1000L, null);
		CameraKey key = new CameraKey(shot);
		List<MenuEntry> rowEntries = new ArrayList<>();
		List<MenuEntry> keyEntries = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			shot.setKeys(new ArrayList<>(List.of(key)));
			planning[0].getController().add(shot);
			rowEntries.addAll(new ClickContext(planning[0], shot, 5, 5).actions());
			keyEntries.addAll(new ClickContext(planning[0], key, 5, 5).actions());
		});
		// the shot's "show in the chart" places the chart on it
		SwingUtilities.invokeAndWait(rowEntries.get(4).getAction());
		assertSame(shot, planning[0].getDetailPanel().getSettings().cameraEntry);
		// its preview opens a window of its chart
		SwingUtilities.invokeAndWait(rowEntries.get(0).getAction());
		Window preview = null;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JFrame f && f.getContentPane().getComponentCount() > 0
					&& f.getContentPane().getComponent(0) instanceof JScrollPane pane
					&& pane.getViewport().getView() instanceof DetailPanel) {
				preview = w;
			}
		}
		assertNotNull(preview, "the shot's chart is shown");
		SwingUtilities.invokeAndWait(preview::dispose);

		// the key's deletion, once confirmed, takes it out of its shot
		Thread delete = new Thread(keyEntries.get(5).getAction());
		delete.start();
		JDialog confirm = null;
		for (int i = 0; i < 50 && confirm == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ContextMenuFactoryTest.button((JDialog) w, UIManager.getString("OptionPane.yesButtonText")) != null) {
					confirm = (JDialog) w;
				}
			}
		}
		assertNotNull(confirm, "the deletion is to be confirmed");
		SessionFixture.settle(confirm);
		JDialog c = confirm;
		SwingUtilities.invokeAndWait(() -> ContextMenuFactoryTest.button(c, UIManager.getString("OptionPane.yesButtonText")).doClick());
		delete.join(5000);
		assertTrue(shot.getKeys().isEmpty());
		SwingUtilities.invokeAndWait(() -> planning[0].getController().deleteEntry(shot));
	}

	@Test
	void aRouteIsExportedWithItsWaypoints(@TempDir Path dir) throws Exception {
		MainFrame6[] planning = { frame };
		List<MenuEntry> entries = new ArrayList<>();
		Account route = new Account("route B");
		route.addWaypoint(1, new Vector3Double(1, 2, 3), 0f, null, new MutablePoint3d(), 5000L, "gate");
		route.addWaypoint(2, new Vector3Double(4, 5, 6), 0f, null, new MutablePoint3d(), 0L, "door");
		SwingUtilities.invokeAndWait(() -> {
			entries.addAll(new ClickContext(planning[0], route, 5, 5).actions());
		});
		File file = dir.resolve("route.txt").toFile();
		Thread export = new Thread(entries.get(3).getAction());
		export.start();
		JFileChooser chooser = SessionFixture.find(findDialog(JFileChooser.class), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		export.join(5000);
		assertEquals(List.of("route B", "1;1.0;2.0;3.0;0.0;;5000;gate;", "2;4.0;5.0;6.0;0.0;;0;door;"),
				Files.readAllLines(file.toPath()));
	}

	// ---------------------------------------------------------------- driving the window

	/** The entries of the tree's rows, in row order. */
	private static List<MenuProvider> rows(DraggableTreeTable table) throws Exception {
		List<MenuProvider> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				rows.add(((TreeTableRowNode) table.getPathForRow(r).getLastPathComponent()).getNodeData().getNode());
			}
		});
		return rows;
	}

	/** The keys of the keys' tree's rows, in row order. */
	private static List<CameraKey> keyRows(DialogTree table) throws Exception {
		return rows(table).stream().map(row -> ((SelectableItem) row).getValue()).toList();
	}

	/** Right-clicks the entry's row (the trees have no columns: hidden settings keys), its tab shown; the items of the menu it opens. */
	private static List<JMenuItem> rightClick(DraggableTreeTable table, MenuProvider entry) throws Exception {
		int row = rows(table).indexOf(entry);
		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane tabs = frame.getTabbedPane();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				if (SwingUtilities.isDescendingFrom(table, tabs.getComponentAt(i))) {
					tabs.setSelectedIndex(i);
				}
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			frame.toFront();
			frame.requestFocus();
		});
		for (int i = 0; i < 20 && !frame.isActive(); i++) Thread.sleep(100);
		List<JMenuItem> items = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			java.awt.Rectangle cell = table.getCellRect(row, 0, true);
			table.mousePressed(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + cell.height / 2, 1, true, MouseEvent.BUTTON3));
		});
		SwingUtilities.invokeAndWait(() -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			assertTrue(path.length > 0, "the row's menu is open");
			items.addAll(SessionFixture.all((JPopupMenu) path[0], JMenuItem.class));
		});
		return items;
	}

	/** Opens the camera shots on the item and another one, and adds a key with the button beside its point editor. */
	private static CameraSettingsDialog shotsWithAKey(Bound item) throws Exception {
		SelectionManager.getInstance().setSceneHandle(Installation.openInstallation(project, true));
		SelectionManager.getInstance().setSelectionGroupFromList(List.of(item, new WrappedItem()), true, null);
		SwingUtilities.invokeLater(SessionFixture.button(frame, RunWhenReadyAction.class)::doClick);
		CameraSettingsDialog shots = SessionFixture.await(CameraSettingsDialog.class);
		PointEditorPanel editor = SessionFixture.find(shots, PointEditorPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : editor.getParent().getComponents()) {
				if (c instanceof AbstractButton add) {
					add.doClick();
				}
			}
		});
		return shots;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	private static void waitFor(Check check) throws Exception {
		for (int i = 0; i < 50; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(100);
		}
		assertTrue(check.ok());
	}

	/** Clicks the toolbar button of the action and chooses {@code file} in the file chooser it opens. */
	private static void click(Class<?> action, File file) throws Exception {
		AbstractButton button = SessionFixture.button(frame, action);
		SwingUtilities.invokeLater(button::doClick);
		approveIn(findDialog(JFileChooser.class), file);
	}

	/**
	 * The showing modal dialog that holds a component of the type (waits up to 5 s), once its show has begun its modal
	 * loop: a dialog that an action shows off the event thread, closed before, leaves the action waiting.
	 */
	static JDialog findDialog(Class<? extends Component> content) throws Exception {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog d && SessionFixture.find(d, content) != null) {
					SessionFixture.settle(d);
					return d;
				}
			}
		}
		throw new AssertionError("no dialog with " + content.getSimpleName());
	}

	/** Runs the task's move and picks the hour in the date dialog it opens. */
	private static void pickHour(MenuEntry move, int hour) throws Exception {
		Thread action = new Thread(move.getAction());
		action.start();
		JDialog dialog = findDialog(javax.swing.JSpinner.class);
		List<javax.swing.JButton> buttons = SessionFixture.all(dialog, javax.swing.JButton.class);
		SwingUtilities.invokeAndWait(() -> {
			SessionFixture.find(dialog, javax.swing.JSpinner.class).setValue(hour);
			buttons.get(buttons.size() - 2).doClick(); // OK, before cancel
		});
		action.join(5000);
	}

	private static void approveIn(JDialog dialog, File file) throws Exception {
		JFileChooser chooser = SessionFixture.find(dialog, JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(new File[] { file });
			}
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !dialog.isShowing());
	}
}
