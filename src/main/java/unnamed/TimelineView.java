package unnamed;

import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The window of a timeline: the planning it shows, its chart (in a scroll pane) and the tabs it
 * holds.
 */
public interface TimelineView {

	Document5 getProject();

	TimelinePanel getDataPanel();

	JScrollPane getMainScrollPane();

	/**
	 * @return the index of each tab, by key
	 */
	HashMap<String, Integer> getTabIndexByKey();

	JTabbedPane getTabbedPane();

	int getHeight();
}
