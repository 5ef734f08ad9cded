/*
 * Maps a Dockable to a placeholder path only when it is a ClBuffer, which supplies its own path.
 * Any other dockable gets null, every path counts as valid, and the listener and station hooks do
 * nothing, so the strategy keeps no state.
 */
package unnamed;

import bibliothek.gui.DockStation;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.station.support.PlaceholderStrategy;
import bibliothek.gui.dock.station.support.PlaceholderStrategyListener;
import bibliothek.util.Path;

/**
 * A {@link PlaceholderStrategy} that translates between {@link Dockable}s
 * and {@link Path}s.
 *
 */
@Deprecated
public class DockablePlaceholderStrategy implements PlaceholderStrategy {
	@Deprecated
	public void addListener(PlaceholderStrategyListener listener) {

	}

	@Deprecated
	public Path getPlaceholderFor(Dockable dockable) {
		if (dockable instanceof ClBuffer) {
			ClBuffer item = (ClBuffer) dockable;
			return item.getPath();
		}
		// A null result means this dockable gets no placeholder.
		return null;
	}

	@Deprecated
	public void install(DockStation station) {
	}

	@Deprecated
	public boolean isValidPlaceholder(Path placeholder) {
		return true;
	}

	@Deprecated
	public void removeListener(PlaceholderStrategyListener listener) {

	}

	@Deprecated
	public void uninstall(DockStation station) {
	}
}
