package unnamed;

import bibliothek.gui.dock.DefaultDockable;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.util.Path;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Base of the application's dockable panels: a dockable with a content component, an action
 * source, an identifying path and, for panels that keep files, a storage folder.
 */
public abstract class ClBuffer extends DefaultDockable {

	private final ComponentHost host;
	private final Path path;

	protected ClBuffer(ComponentHost host, Path path) {
		this.host = host;
		this.path = path;
	}

	/** Shared state the content panes test before resetting their titles. */
	public static Settings4[] getSettings() {
		return Settings4.getCurrent();
	}

	public ComponentHost getHost() {
		return host;
	}

	public Path getPath() {
		return path;
	}

	/** The actions the panel offers; none by default. */
	protected DefaultDockActionSource createActionSource() {
		return new DefaultDockActionSource();
	}

	/** The folder the panel keeps its files in; none by default. */
	protected java.nio.file.Path getStoragePath() {
		return null;
	}

	/** The component the panel shows; its content pane by default. */
	public Component getContentComponent() {
		return getContentPane();
	}

	public Component getView() {
		return getContentComponent();
	}

	public Component getViewComponent() {
		return getView();
	}

	/** Whether the panel has the focus. */
	public boolean isSelected() {
		return getController() != null && getController().getFocusedDockable() == this;
	}

	public boolean isEnabled() {
		return getComponent().isEnabled();
	}

	public String getText() {
		return getTitleText();
	}

	public Icon getIcon() {
		return getTitleIcon();
	}

	public String getToolTip() {
		return getTitleToolTip();
	}

	public boolean isVisible() {
		return isDockableShowing();
	}
}
