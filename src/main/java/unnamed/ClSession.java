package unnamed;

import java.awt.Component;

import bibliothek.gui.DockController;
import bibliothek.gui.DockStation;
import bibliothek.util.Path;

/**
 * A dockable panel of a session window: besides what every panel has ({@link ClBuffer}), it can be
 * opened, shown, activated and closed, it knows whether it is supported by the session (and why
 * not), the file it shows, and the session and host it belongs to.
 */
public abstract class ClSession extends ClBuffer {

	private boolean active;

	protected ClSession(ComponentHost host, Path path) {
		super(host, path);
	}

	// ---------------------------------------------------------------- the session

	/** The context of the session the panel belongs to. */
	public AppContext2 getViewer() {
		return getHost() == null ? AppContext2.getInstance() : getHost().getContext();
	}

	/** The session whose scene the panel shows: its context. */
	public AppContext2 getScene() {
		return getViewer();
	}

	/** The host that docks the panel. */
	public ComponentHost getDockManager() {
		return getHost();
	}

	/** What the panel shows: the panel itself, unless it shows a view. */
	public Object getViewable() {
		return this;
	}

	// ---------------------------------------------------------------- life cycle

	/** Prepares the content of the panel: it starts empty. */
	protected void initComponents() {
		getContentPane().removeAll();
	}

	/**
	 * Prepares the panel for docking. It is called before the panel's content exists (a view panel
	 * makes its view afterwards), so the panel starts untitled; {@link #refreshDockable} gives it its
	 * title and tooltip.
	 */
	protected void initDockable() {
		setTitleText("");
	}

	/** Shows the title, tooltip and content of the panel again. */
	protected void refreshDockable() {
		setTitleText(getTitleText());
		setTitleToolTip(getDescriptionText());
		getContentPane().revalidate();
		getContentPane().repaint();
	}

	/** Makes the panel the focused one. */
	public void activate() {
		active = true;
		DockController controller = getController();
		if (controller != null) {
			controller.setFocusedDockable(this, false);
		}
	}

	/** The panel loses the focus. */
	public void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	/** Brings the panel to the front of its station. */
	public void show() {
		DockStation parent = getDockParent();
		if (parent != null) {
			parent.setFrontDockable(this);
		}
	}

	/** Opens the panel: it is shown and activated. */
	public void open() {
		show();
		activate();
	}

	/** Closes the panel: it is taken out of its station. */
	public void close() {
		deactivate();
		DockStation parent = getDockParent();
		if (parent != null) {
			parent.drag(this);
		}
	}

	// ---------------------------------------------------------------- support

	/** Whether the session supports the panel: it has a host. */
	protected boolean isSupported() {
		return getHost() != null;
	}

	/** Whether the panel can be used now. */
	protected boolean isUsable() {
		return isSupported() && getContentPane().isEnabled();
	}

	/** Why the panel can't be used (empty when it can). */
	protected String getDisabledReason() {
		return "";
	}

	/** The text that describes the panel: its tooltip. */
	public String getDescriptionText() {
		return getTitleToolTip();
	}

	/** The file the panel shows: its storage folder. */
	protected java.nio.file.Path getFilePath() {
		return getStoragePath();
	}

	/** The file the panel shows, resolved for the session. */
	protected java.nio.file.Path resolvePath() {
		return getFilePath();
	}

	@Override
	public Component getViewComponent() {
		return getView();
	}
}
