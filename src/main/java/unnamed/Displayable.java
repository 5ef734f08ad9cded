package unnamed;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A {@link MenuProvider} that is shown as a context menu of its entries.
 */
public interface Displayable extends MenuProvider {
	/** Runs the default entry of the provider's menu (its first enabled bold entry), as a double click does. */
	default void onDoubleClick(ClickContext context) {
		MenuUtils.runFirstEnabled(context);
	}

	/** Opens the provider's menu where the mouse event happened. */
	default void showPopup(MouseEvent event) {
		new ClickContext(this, event).openMenu();
	}

	/** A provider that offers the given entries, whatever was clicked. */
	static Displayable of(List<? extends MenuEntry> entries) {
		List<MenuEntry> copy = new ArrayList<>(entries);
		return new Displayable() {
			@Override
			public Collection<MenuEntry> entriesFor(ClickContext context) {
				return new ArrayList<>(copy);
			}
		};
	}

	/** The entries as an array. */
	static MenuEntry[] toArray(List<? extends MenuEntry> entries) {
		return entries.toArray(new MenuEntry[0]);
	}
}
