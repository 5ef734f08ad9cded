package unnamed;

import java.util.EventListener;

/**
 * Observer of a {@link FilterPanel}: told when its filter is applied and when it is cleared.
 */
public interface NodeListener extends EventListener {

	/**
	 * @param event holds the filter to apply
	 */
	void applyFilter(FilterEvent event);

	void clearFilter(FilterEvent event);
}
