package unnamed;

import javax.swing.Icon;

/**
 * A list shown as a tab of tree tables (the projects of a workspace, its inputs...): its tree of rows,
 * its title, icon and tooltip, and the listeners told about its changes.
 */
public interface Observable2 {

	/** Registers {@code listener} for the changes of the list. */
	<L extends Listener> void addListener(L listener);

	/** The tree of the rows of the list; the rows are built when {@code fill} is set. */
	SceneNode createView(boolean fill);

	/** Same as {@link #createView(boolean)}. */
	default SceneNode getRootNode(boolean fill) {
		return createView(fill);
	}

	/** The title of the list's tab. */
	String getLabel();

	/** Same as {@link #getLabel()}. */
	default String getTitle() {
		return getLabel();
	}

	String getTooltip();

	/** Same as {@link #getTooltip()}. */
	default String getToolTip() {
		return getTooltip();
	}

	/** The description of the list; null when it has none. */
	String getDescription();

	/** The icon of the list's tab; null when it has none. */
	default Icon getIcon() {
		return null;
	}
}
