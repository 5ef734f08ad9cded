package unnamed;

import javax.swing.JComponent;

/**
 * A tab of a tabbed window: its title (a message key) and its component.
 */
final class TabEntry {
	final String title;
	final JComponent component;

	TabEntry(String title, JComponent component) {
		this.title = title;
		this.component = component;
	}
}
