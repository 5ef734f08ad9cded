package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.themes.basic.BasicDockTitle;
import bibliothek.gui.dock.title.DockTitleVersion;

/**
 * The title of a dockable made by a {@link ListenerDockTitleFactory}: a basic title that knows the
 * factory whose listeners follow it.
 */
public class DefaultDockTitle extends BasicDockTitle {

	private final ListenerDockTitleFactory factory;

	public DefaultDockTitle(Dockable dockable, DockTitleVersion origin, ListenerDockTitleFactory factory) {
		super(dockable, origin);
		this.factory = factory;
	}
}
