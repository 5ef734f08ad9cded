package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

/** The steps the tests share: the session started behind the licence gate, and the user's way through its windows. */
final class SessionFixture {

	private SessionFixture() {
	}

	/** Starts the session on the project folder as MainLauncher does after its gate; returns the project's document. */
	static Document3 startSession(Path project) throws Exception {
		// the program's filters are one group for the process: a session of the test run starts with none that an
		// earlier test left (its WrappedItems join the group as they are made)
		AppState.getFilters().reset();
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		resolver.setProjectPath(project.toString());
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());
		Document3 document = ctx.openDocument(new HashMap<>(), resolver, registry);
		assertEquals(ExitCode.SUCCESS, ctx.runSession(resolver, document, new HashMap<>()));
		return document;
	}

	/** The entry of the main window's menu bar that opens the window of that name. */
	static JMenuItem entry(ApplicationFrame frame, String name) {
		for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = frame.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (menu.getItem(i) != null && name.equals(menu.getItem(i).getName())) {
					return menu.getItem(i);
				}
			}
		}
		throw new AssertionError("no entry " + name);
	}

	/** Clicks the entry of the main window's menu bar that opens the class named, once it is enabled. */
	static void clickEntry(String name) throws Exception {
		ApplicationFrame frame = ApplicationFrame.getInstance();
		SwingUtilities.invokeAndWait(frame::updateEntries);
		JMenuItem item = entry(frame, name);
		assertTrue(item.isEnabled(), name);
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Adds to the document a group of two boxes, a 2 m cube at the origin and a 1 m cube at x=5; returns them. */
	static Item2[] twoBoxes(Document3 document) {
		Item3 group = document.getDataSet().addItem("boxes", 0, "", null);
		Item2 big = FlyWalkView3DTest.cubeItem(2, ApplicationFrame.getInstance().getContext(), document);
		Item2 small = FlyWalkView3DTest.cubeItem(1, ApplicationFrame.getInstance().getContext(), document);
		small.setCenterExact(5.5, 0.5, 0.5, false);
		document.getDataSet().add(big, group);
		document.getDataSet().add(small, group);
		return new Item2[] { big, small };
	}

	/** Ends a session with a cloud: its pick, states and document go, the licence is unset, the windows that show close. */
	static void endCloudSession(Document3 document) throws Exception {
		// the last click's pick goes too (as a click on empty space), or the tools of a later session would take it
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().setPickSelection(null, null, PickPolicy.MOUSE_CLICK));
		AppContext3.getInstance().getNodes().clear();
		AppContext3.getInstance().removeDocument(document);
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) { // not the hidden licence dialog, whose dispose ends the program
					window.dispose();
				}
			}
		});
	}

	/** Imports the point file through the main window's cloud entry (an item must be selected) and its file dialog. */
	static void importCloud(Path file) throws Exception {
		JMenuItem cloud = entry(ApplicationFrame.getInstance(), ImportedCloudNode.class.getSimpleName());
		SwingUtilities.invokeAndWait(() -> ((JMenu) ((JPopupMenu) cloud.getParent()).getInvoker()).setSelected(true));
		SwingUtilities.invokeLater(cloud::doClick);
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				chooser = window.isShowing() && find(window, JFileChooser.class) != null ? find(window, JFileChooser.class) : chooser;
			}
		}
		JFileChooser open = chooser;
		assertTrue(open != null, "the entry asks for the cloud's file");
		SwingUtilities.invokeAndWait(() -> {
			open.setSelectedFile(file.toFile());
			open.approveSelection();
		});
	}

	/**
	 * Imports a grid cloud of {@code count} points (20 by 20 a layer, 1 m apart, from x0 along x) through the cloud
	 * entry, the item selected, and waits for the cloud to load (its state joins the session first).
	 */
	static void importGridCloud(Item2 selected, Path file, int count, int x0) throws Exception {
		StringBuilder pts = new StringBuilder(count + "\n");
		for (int i = 0; i < count; i++) {
			pts.append(String.format(Locale.ROOT, "%d.5 %d.25 %d.5 -20 200 30 40%n", x0 + i % 20, i / 20 % 20, i / 400));
		}
		int loaded = AppContext3.getInstance().getNodes().size();
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectItem(selected));
		importCloud(Files.writeString(file, pts));
		List<AppState> states = AppContext3.getInstance().getNodes();
		for (int i = 0; i < 300 && (states.size() == loaded || states.get(loaded).getBounds() == null
				|| states.get(loaded).getBounds().getSettings() == null); i++) {
			Thread.sleep(100);
		}
	}

	/** The items the view draws: those that the shapes of its scene stand for. */
	static Set<Object> drawnItems(GameHost canvas) {
		Set<Object> items = new HashSet<>();
		List<Node> nodes = new ArrayList<>(List.of(canvas.getViewManager().getRootGroup()));
		for (int n = 0; n < nodes.size(); n++) {
			if (nodes.get(n) instanceof Shape3D shape) {
				items.add(shape.getUserData());
			}
			for (int i = 0; nodes.get(n) instanceof Group group && i < group.numChildren(); i++) {
				if (group.getChild(i) != null) {
					nodes.add(group.getChild(i));
				}
			}
		}
		return items;
	}

	/** A left click of the user on the view where the point shows: press, release and click. */
	static void click(GameHost canvas, MutablePoint3d point) throws Exception {
		MutablePoint2d at = canvas.project(point);
		assertTrue(at.x >= 0 && at.y >= 0 && at.x < canvas.getWidth() && at.y < canvas.getHeight(), "the point is in the view");
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), 0, (int) at.x, (int) at.y, 1, false,
						MouseEvent.BUTTON1));
			}
		});
	}

	/** Waits for a window of the type to show. */
	static <T extends Window> T await(Class<T> type) throws InterruptedException {
		return await(type, window -> true);
	}

	/**
	 * Waits for a window of the type that passes the test to show. A window joins the list of windows part-way through
	 * its constructor, before it sets itself invisible: only one with a peer has shown.
	 */
	static <T extends Window> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isDisplayable() && w.isShowing() && type.isInstance(w) && test.test(type.cast(w))) {
					settle(w);
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/**
	 * Returns once the shown component's show() has let the tree lock go: a window shows before it queues its shown
	 * event, on which an option pane resets its value, so what the caller posts after this comes after that event.
	 * It also waits until no dialog is part-way through its show: a modal dialog shown off the event thread shows
	 * before its modal loop begins, and a close that comes before the loop leaves the loop, and its caller, waiting.
	 */
	static void settle(Component shown) throws InterruptedException {
		synchronized (shown.getTreeLock()) {
		}
		for (int i = 0; i < 500 && Thread.getAllStackTraces().values().stream().anyMatch(SessionFixture::isShowingDialog); i++) {
			Thread.sleep(10);
		}
	}

	/** Whether a thread's stack is in a dialog's show() outside its modal loop. */
	private static boolean isShowingDialog(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			if (frame.getClassName().equals("java.awt.WaitDispatchSupport")) {
				return false;
			}
			if (frame.getClassName().equals("java.awt.Dialog") && frame.getMethodName().equals("show")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Answers the platform's file dialog once it shows, with the keyboard as a user does (through xdotool, as the
	 * dialog is no Swing window): the path typed in its location field; for a folder, the dialog goes into it and all
	 * the files it lists are chosen.
	 */
	static void choose(Path path) throws Exception {
		boolean folder = Files.isDirectory(path);
		String keys = "for i in $(seq 100); do w=$(xdotool search --onlyvisible --classname '^java$' | head -1); "
				+ "[ -n \"$w\" ] && break; sleep 0.1; done; sleep 1; xdotool windowfocus --sync $w; sleep 0.5; "
				+ "xdotool key ctrl+l; sleep 0.5; xdotool type --delay 20 '" + path + (folder ? "/" : "") + "'; sleep 0.5; "
				+ "xdotool key Return" + (folder ? "; sleep 1.5; xdotool mousemove --window $w 400 83 click 1; sleep 0.3; "
				+ "xdotool key ctrl+a; sleep 0.5; xdotool key Return" : "");
		assertEquals(0, new ProcessBuilder("sh", "-c", keys).start().waitFor(), "the file dialog is answered");
	}

	/** The components of the type within the container, in depth-first order. */
	static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container inner) {
				found.addAll(all(inner, type));
			}
		}
		return found;
	}

	/** The first component of the type within the container; null when there is none. */
	static <T> T find(Container container, Class<T> type) {
		List<T> found = all(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The button within the container whose action, or one of its listeners, is of the type; null when none is. */
	static AbstractButton button(Container container, Class<?> action) {
		for (AbstractButton b : all(container, AbstractButton.class)) {
			if (action.isInstance(b.getAction()) || Arrays.stream(b.getActionListeners()).anyMatch(action::isInstance)) {
				return b;
			}
		}
		return null;
	}
}
