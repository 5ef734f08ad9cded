package unnamed;

import java.util.EventListener;

/**
 * Listener of a tree of reports and their entries: told when the structure, the display, the
 * reports or the entries change, and when their style, filter, sort, selection, focus,
 * visibility or lock change. A suspended listener may skip its updates.
 */
public interface MRListener extends EventListener {

	void setSuspended(boolean suspended);

	boolean isSuspended();

	void structureChanged(ReportPropertyHolder event);

	void displayChanged(ReportPropertyHolder event);

	void reportAdded(ReportPropertyHolder event);

	void reportChanged(ReportPropertyHolder event);

	void reportClosed(ReportPropertyHolder event);

	void reportOpened(ReportPropertyHolder event);

	void reportMoved(ReportPropertyHolder event);

	void reportRemoved(ReportPropertyHolder event);

	void entryAdded(ReportPropertyHolder event);

	void entryRemoved(ReportPropertyHolder event);

	void entryRenamed(ReportPropertyHolder event);

	void entryMoved(ReportPropertyHolder event);

	void styleChanged(ReportPropertyHolder event);

	void sizeChanged(ReportPropertyHolder event);

	void colorChanged(ReportPropertyHolder event);

	void fontChanged(ReportPropertyHolder event);

	void valueChanged(ReportPropertyHolder event);

	void filterChanged(ReportPropertyHolder event);

	void sortChanged(ReportPropertyHolder event);

	void selectionChanged(ReportPropertyHolder event);

	void focusChanged(ReportPropertyHolder event);

	void visibilityChanged(ReportPropertyHolder event);

	void lockChanged(ReportPropertyHolder event);
}
