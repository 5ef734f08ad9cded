package unnamed;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import bibliothek.gui.DockController;
import bibliothek.gui.dock.SplitDockStation;
import bibliothek.gui.dock.control.relocator.DockRelocatorEvent;
import bibliothek.gui.dock.control.relocator.VetoableDockRelocatorAdapter;

import geometry.MutablePoint3d;

/**
 * The host of the components of a session window: the main frame and its secondary frame, the
 * docking controller of its panels and the views docked in it, its split pane, the interaction
 * mode of its 3D views (four modes, the second one may be disabled), the create mode of the item
 * panels, and the state of the window that its tools follow. A second start of the program hands
 * its arguments to the host of the running session ({@link #handle}).
 */
public class ComponentHost {

	/** Opaque shared state that the secondary frame tests against null (set at class load). */
	private static int[] tokens = new int[0];

	/**
	 * Tells the tools of the window when the state of the window changes, and tells the tools
	 * registered as event sinks of the connections picked in the views.
	 */
	public class StateNotifier {
		private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
		private final List<EventSink> sinks = new CopyOnWriteArrayList<>();

		public void addListener(Runnable listener) {
			listeners.add(listener);
		}

		public void removeListener(Runnable listener) {
			listeners.remove(listener);
		}

		/** Tells every listener. */
		public void fire() {
			for (Runnable listener : listeners) {
				listener.run();
			}
		}

		/** Lets a tool know of the connections picked in the views; null is ignored. */
		public void register(EventSink sink) {
			if (sink != null && !sinks.contains(sink)) {
				sinks.add(sink);
			}
		}

		public void unregister(EventSink sink) {
			sinks.remove(sink);
		}

		/** Tells the registered tools of a connection picked in a view. */
		public void fireConnection(ConnectionPair pair) {
			for (EventSink sink : sinks) {
				sink.onLifecycle(pair);
			}
		}

		/**
		 * Whether a document is chosen in the project panel: the action panel then shows the export bar
		 * of that document, and the tool panels only while none is.
		 */
		public boolean isReady() {
			return chosenDocument != null;
		}

		/** Whether a 3D view of the window is active, so that the tools act on it. */
		public boolean isActive() {
			return isActiveView();
		}

		/** Whether the tools can be used now: no job locks them. */
		public boolean isAvailable() {
			return !isInputLocked();
		}
	}

	private final AppContext2 context;
	private final JFrame frame;
	private final DockController dockController = new DockController();
	/** The station the views and the panels of the window are docked on, with their title actions. */
	private final SplitDockStation station = new SplitDockStation();
	private final StateNotifier stateNotifier = new StateNotifier();
	private final List<ViewDockable> views = new ArrayList<>();
	private final List<ViewDockable> tabs = new ArrayList<>();
	private SecondaryFrame secondaryFrame;
	private JSplitPane splitPane = new JSplitPane();
	private RenderMode renderMode = RenderMode.DEFAULT;
	private int activeMode = 1;
	private boolean secondModeDisabled;
	private boolean viewSplit;
	private boolean bottomVisible = true;
	private boolean zoomed;
	private boolean initialized;
	/** The document chosen in the project panel, or null. */
	private Document3 chosenDocument;
	private boolean inputLocked;
	private boolean readOnly;
	private boolean viewOnly;
	private boolean extendedMode;
	private boolean firstFlag;
	private boolean secondFlag;
	private int createMode;
	private String createModeExtra = "";

	/** The dialog the host shows, or null. */
	JDialog dialog;

	public ComponentHost(AppContext2 context, JFrame frame) {
		this.context = context;
		this.frame = frame;
		dockController.setRootWindow(frame);
		dockController.add(station);
		// the station's overlay paints the drop markers of a drag; shown all the time, it would hide the
		// views' heavyweight 3D canvases (and take their mouse), so it is shown only while a panel is dragged
		for (Component overlay : station.getComponents()) {
			if (overlay != station.getBasePane()) {
				overlay.setVisible(false);
				dockController.getRelocator().addVetoableDockRelocatorListener(new VetoableDockRelocatorAdapter() {
					@Override
					public void grabbed(DockRelocatorEvent event) {
						overlay.setVisible(true);
					}

					@Override
					public void dropped(DockRelocatorEvent event) {
						overlay.setVisible(false);
					}

					@Override
					public void canceled(DockRelocatorEvent event) {
						overlay.setVisible(false);
					}
				});
			}
		}
	}

	/** Opaque shared state of the secondary frames. */
	public static int[] getTokens() {
		return tokens;
	}

	public static void setTokens(int[] value) {
		tokens = value;
	}

	// ---------------------------------------------------------------- windows

	public AppContext2 getContext() {
		return context;
	}

	/** The state of the window that its tools follow. */
	public StateNotifier getState() {
		return stateNotifier;
	}

	/** The camera model of the window: the document viewer of the session. */
	public CameraModel getCameraModel() {
		return context::getDocumentViewer;
	}

	/** The main frame of the session. */
	public JFrame getFrame() {
		return frame;
	}

	/** The configuration of the session. */
	public PathResolver getSettings() {
		return PathResolver.getInstance();
	}

	/** The host of the docked panels: the host itself. */
	public ComponentHost getHost() {
		return this;
	}

	public DockController getDockController() {
		return dockController;
	}

	/** The station of the docking controller that the window's views and panels are docked on. */
	public SplitDockStation getStation() {
		return station;
	}

	public SecondaryFrame getSecondaryFrame() {
		return secondaryFrame;
	}

	public void setSecondaryFrame(SecondaryFrame secondaryFrame) {
		this.secondaryFrame = secondaryFrame;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	public void setSplitPane(JSplitPane splitPane) {
		this.splitPane = splitPane;
	}

	/** Lays the docked panels of the window out again (after the language or the theme changed). */
	public void reloadLayout() {
		SwingUtilities.updateComponentTreeUI(frame);
		frame.revalidate();
		frame.repaint();
	}

	/** Shows a panel in a dialog of the session. */
	public void showPanel(DialogPanel panel) {
		context.showDialog(panel);
	}

	/** The dialog of the host was closed. */
	public void onClosed() {
		dialog = null;
		stateNotifier.fire();
	}

	public StateNotifier getStateNotifier() {
		return stateNotifier;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
		stateNotifier.fire();
	}

	public Document3 getChosenDocument() {
		return chosenDocument;
	}

	/** Chooses the document the window works on (null for none) and tells the tools. */
	public void setChosenDocument(Document3 document) {
		this.chosenDocument = document;
		stateNotifier.fire();
	}

	// ---------------------------------------------------------------- views

	/** The views docked in the window. */
	public List<ViewDockable> getViews() {
		return views;
	}

	/** The views shown as tabs. */
	public List<ViewDockable> getTabs() {
		return tabs;
	}

	/** Docks views in the window: they become its tabs. */
	public void setDocked(List<ViewDockable> docked) {
		tabs.clear();
		tabs.addAll(docked);
		for (ViewDockable view : docked) {
			if (!views.contains(view)) {
				views.add(view);
			}
		}
		reloadLayout();
	}

	private SettingsDialog3 settingsDialog;

	/** The settings dialog of the window (made when first asked for). */
	public SettingsDialog3 getSettingsDialog() {
		if (settingsDialog == null) {
			settingsDialog = new SettingsDialog3(frame, this);
		}
		return settingsDialog;
	}

	/** Notes whether a docked view is shown; a view shown that is docked nowhere yet is docked on the station. */
	public void setDockableShown(ClSession dockable, boolean shown) {
		if (shown && dockable != null && dockable.getDockParent() == null) {
			station.drop(dockable);
		}
		if (dockable instanceof ViewDockable view) {
			if (shown && !views.contains(view)) {
				views.add(view);
			} else if (!shown) {
				views.remove(view);
			}
		}
		stateNotifier.fire();
	}

	/** Shows the views split (on) or one at a time (off). */
	public void setViewSplit(boolean split) {
		this.viewSplit = split;
		splitPane.setDividerLocation(split ? 0.5 : 1.0);
		stateNotifier.fire();
	}

	public boolean isViewSplit() {
		return viewSplit;
	}

	/** Whether a 3D view is shown. */
	public boolean isActiveView() {
		return context.getViewport() != null;
	}

	/** Whether the bottom panel of the window is shown. */
	public boolean isBottomVisible() {
		return bottomVisible;
	}

	public void setBottomVisible(boolean bottomVisible) {
		this.bottomVisible = bottomVisible;
		stateNotifier.fire();
	}

	/** The two switches the settings dialog sets together when the labels of the views are shown. */
	public boolean isFirstFlag() {
		return firstFlag;
	}

	public void setFirstFlag(boolean firstFlag) {
		this.firstFlag = firstFlag;
		stateNotifier.fire();
	}

	public boolean isSecondFlag() {
		return secondFlag;
	}

	public void setSecondFlag(boolean secondFlag) {
		this.secondFlag = secondFlag;
		stateNotifier.fire();
	}

	/** Whether one view fills the window. */
	public boolean getZoom() {
		return zoomed;
	}

	public void setZoom(boolean zoomed) {
		this.zoomed = zoomed;
		stateNotifier.fire();
	}

	/** The quality the views are drawn with. */
	public SizeLevel getSizeLevel() {
		return context.getQuality();
	}

	/** Whether the session has a base: a project is opened. */
	public boolean hasBase() {
		return context.getProject() != null;
	}

	/** Applies the settings of the session to all its views again. */
	public void applyAll() {
		context.refreshAll();
	}

	// ---------------------------------------------------------------- interaction modes

	public boolean isFirstModeActive() {
		return activeMode == 1;
	}

	public boolean isSecondModeActive() {
		return activeMode == 2;
	}

	public boolean isThirdModeActive() {
		return activeMode == 3;
	}

	public boolean isFourthModeActive() {
		return activeMode == 4;
	}

	public void setFirstModeActive(boolean active) {
		setMode(1, active);
	}

	public void setSecondModeActive(boolean active) {
		if (!secondModeDisabled) {
			setMode(2, active);
		}
	}

	public void setThirdModeActive(boolean active) {
		if (AppContext.thirdModeAllowed) {
			setMode(3, active);
		}
	}

	public void setFourthModeActive(boolean active) {
		if (AppContext.fourthModeAllowed) {
			setMode(4, active);
		}
	}

	private void setMode(int mode, boolean active) {
		if (active) {
			activeMode = mode;
		} else if (activeMode == mode) {
			activeMode = 1;
		}
		stateNotifier.fire();
	}

	public boolean isSecondModeDisabled() {
		return secondModeDisabled;
	}

	public void setSecondModeDisabled(boolean disabled) {
		this.secondModeDisabled = disabled;
		if (disabled && activeMode == 2) {
			activeMode = 1;
		}
		stateNotifier.fire();
	}

	/** How the selected items are moved by the mouse (translate or rotate). */
	public void setRenderMode(RenderMode renderMode) {
		this.renderMode = renderMode;
		ConstraintHelper.getInstance().mode = renderMode;
		context.setSceneTool(renderMode == RenderMode.TRANSLATE ? new AxisGizmo() : renderMode == RenderMode.ROTATE ? new AxisHandles() : null);
		stateNotifier.fire();
	}

	public RenderMode getRenderMode() {
		return renderMode;
	}

	/** Whether the views may only be looked at (no editing). */
	public boolean isViewOnly() {
		return viewOnly || readOnly;
	}

	public void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
		stateNotifier.fire();
	}

	/** Whether the tools are locked while a job runs. */
	public boolean isInputLocked() {
		return inputLocked || context.isBusy();
	}

	public void setInputLocked(boolean inputLocked) {
		this.inputLocked = inputLocked;
		stateNotifier.fire();
	}

	// ---------------------------------------------------------------- items and create mode

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		stateNotifier.fire();
	}

	/** Whether the session is locked against changes. */
	public boolean isLocked() {
		return context.isLocked();
	}

	/** Whether the item panels show their extended options. */
	public boolean isExtendedMode() {
		return extendedMode;
	}

	public void setExtendedMode(boolean extendedMode) {
		this.extendedMode = extendedMode;
		stateNotifier.fire();
	}

	public Item2 getSelectedItem() {
		return SelectionManager.getInstance().getSelectedItem();
	}

	public boolean hasMultipleSelection() {
		return SelectionManager.getInstance().getSelectedOis().size() > 1;
	}

	/** The kind of item the next click creates (0 for none). */
	public int getCreateMode() {
		return createMode;
	}

	/** Sets the create mode back to a mode it had. */
	public void restoreCreateMode(int mode) {
		applyCreateMode(mode, createModeExtra);
	}

	/**
	 * Sets the kind of item the next click creates, with its extra setting: a click in a view of
	 * the session then creates an item of that type where it hits the scene.
	 *
	 * @return false when items can't be created (the session is read only or locked)
	 */
	public boolean applyCreateMode(int mode, String extra) {
		if (mode != 0 && (readOnly || isLocked())) {
			return false;
		}
		createMode = mode;
		createModeExtra = extra == null ? "" : extra;
		context.forEachView(view -> {
			if (view instanceof Viewport2 viewport && viewport.getCanvas() != null
					&& !Arrays.asList(viewport.getCanvas().getMouseListeners()).contains(createClick)) {
				viewport.getCanvas().addMouseListener(createClick);
			}
		}, true);
		fire(ChangeType2.SET_ITEM_CREATE_MODE_CLASS, null);
		return true;
	}

	/** Creates an item of the create mode where the user clicks in a view. */
	private final MouseAdapter createClick = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (createMode != 0 && SwingUtilities.isLeftMouseButton(e) && e.getComponent() instanceof GameHost canvas) {
				createAt(canvas, e.getX(), e.getY());
			}
		}
	};

	/**
	 * Creates an item of the create mode at the point of the scene under the pixel, in the document
	 * of the item hit (else the active one), selects it and ends the create mode; nothing happens
	 * when the click hits nothing or the type can't be created.
	 */
	private void createAt(GameHost canvas, int x, int y) {
		MutablePoint3d point = canvas.pickPoint(x, y);
		org.jogamp.java3d.Node hit = point == null ? null : canvas.pickNode(x, y);
		Document3 document = hit != null && hit.getUserData() instanceof Item2 item ? item.getDocument()
				: AppContext3.getInstance().getDocument();
		Item2 created = point == null || document == null ? null : NodeIO.create(createMode);
		if (created == null) {
			return;
		}
		created.setDocument(document);
		created.initialize();
		created.setCenter(PathKey.toLocal(point, document), false);
		created.attachTo(document.getActiveLayer(true), null, true, true, true, true);
		applyCreateMode(0, null);
	}

	/** An item was created with the create action: the create mode ends. */
	public void actionDone(IconNameAction action) {
		createMode = 0;
		stateNotifier.fire();
	}

	/** Applies an attribute to the selected items. */
	public void apply(Attribute attribute, boolean refresh, boolean notify) {
		context.applyAttribute(attribute, refresh, notify);
	}

	public void fire(ChangeType2 type, Object data) {
		context.fire(type, data);
		stateNotifier.fire();
	}

	public void fireChange(ChangeType2 type, Object data) {
		fire(type, data);
	}

	// ---------------------------------------------------------------- second start

	/**
	 * Opens what a second start of the program was given: its file (the option's value, or a lone
	 * file argument).
	 *
	 * @return whether something was opened
	 */
	public boolean handle(Map<String, String> arguments) throws RemoteException {
		boolean opened = false;
		for (String value : arguments.values()) {
			if (value == null || value.isEmpty()) {
				continue;
			}
			Path path = Paths.get(value);
			if (path.toFile().exists()) {
				opened |= context.openPath(path);
			}
		}
		if (opened) {
			SwingUtilities.invokeLater(() -> {
				frame.toFront();
				frame.requestFocus();
			});
		}
		return opened;
	}
}
