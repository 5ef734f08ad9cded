package unnamed;

import java.util.EventListener;

/**
 * Told about the changes of the structure of the groups of a data set (groups and items added,
 * moved or removed), which are sent through {@link DelegatingEntry#dispatch(ChangeEvent5)}.
 */
public interface ChangeListener3 extends EventListener {

	void handleStructureChange(ChangeEvent5 event);
}
