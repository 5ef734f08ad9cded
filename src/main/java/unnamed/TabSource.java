package unnamed;

/**
 * Something shown in a tab of its own: the title and the tooltip of the tab.
 */
public interface TabSource {

	String getTitle();

	String getToolTip();
}
